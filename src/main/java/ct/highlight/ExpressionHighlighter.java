package ct.highlight;

import ct.parser.ExpressionBaseListener;
import ct.parser.ExpressionParser;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * Styles command keywords, property literals, and COMMENT tokens as comments. All other terminals
 * stay unstyled.
 */
public final class ExpressionHighlighter extends ExpressionBaseListener implements StyleSpanAppender {
    private final StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
    private final AtomicInteger offset = new AtomicInteger(0);
    private final int length;

    public ExpressionHighlighter(int length) {
        this.length = length;
    }

    @Override
    public final void enterEveryRule(ParserRuleContext ctx) {}

    @Override
    public final void exitEveryRule(ParserRuleContext ctx) {}

    @Override
    public final void markFirstKeyword(ExpressionParser.CommandContext ctx) {
        // The first NAME token of a command is a keyword. markSecondKeyword styles the second
        // one.
        List<TerminalNode> terminals = ctx.getTokens(ExpressionParser.NAME);
        if (!terminals.isEmpty()) {
            appendTerminal(builder, offset, ctx.getToken(ExpressionParser.NAME, 0), "syntax-keyword");
        }
    }

    @Override
    public final void markSecondKeyword(ExpressionParser.CommandContext ctx) {
        List<TerminalNode> terminals = ctx.getTokens(ExpressionParser.NAME);
        // Needs at least two NAME tokens. With only one, that token is left to
        // markFirstKeyword.
        if (terminals.size() > 1) {
            appendTerminal(builder, offset, ctx.getToken(ExpressionParser.NAME, 1), "syntax-keyword");
        }
    }

    @Override
    public final void markLiterals(ExpressionParser.PropertyContext ctx) {
        // First NAME token becomes an other literal and first STRING a string. A missing one
        // comes back null and is skipped.
        appendTerminal(builder, offset, ctx.getToken(ExpressionParser.NAME, 0), "syntax-other-literal");
        appendTerminal(builder, offset, ctx.getToken(ExpressionParser.STRING, 0), "syntax-string-literal");
    }

    @Override
    public final void visitTerminal(TerminalNode node) {
        int type = node.getSymbol().getType();

        // Only COMMENT is styled here. Everything else is styled only through the rule callbacks.
        if (ExpressionParser.COMMENT == type) {
            appendTerminal(builder, offset, node, "syntax-comment");
        }
    }

    @Override
    public final void visitErrorNode(ErrorNode node) {}

    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }
}
