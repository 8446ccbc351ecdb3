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
 * Styles command keywords, property literals, and type-1 tokens as comments. All other terminals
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
        // The first type-16 token of a command is a keyword. markSecondKeyword styles the second
        // one.
        List<TerminalNode> terminals = ctx.getTokens(16);
        if (!terminals.isEmpty()) {
            appendTerminal(builder, offset, ctx.getToken(16, 0), "syntax-keyword");
        }
    }

    @Override
    public final void markSecondKeyword(ExpressionParser.CommandContext ctx) {
        List<TerminalNode> terminals = ctx.getTokens(16);
        // Needs at least two type-16 tokens. With only one, that token is left to
        // markFirstKeyword.
        if (terminals.size() > 1) {
            appendTerminal(builder, offset, ctx.getToken(16, 1), "syntax-keyword");
        }
    }

    @Override
    public final void markLiterals(ExpressionParser.PropertyContext ctx) {
        // First type-16 token becomes an other literal and first type-15 a string. A missing one
        // comes back null and is skipped.
        appendTerminal(builder, offset, ctx.getToken(16, 0), "syntax-other-literal");
        appendTerminal(builder, offset, ctx.getToken(15, 0), "syntax-string-literal");
    }

    @Override
    public final void visitTerminal(TerminalNode node) {
        int type = node.getSymbol().getType();

        // Only type 1 is styled here. Everything else is styled only through the rule callbacks.
        if (1 == type) {
            appendTerminal(builder, offset, node, "syntax-comment");
        }
    }

    @Override
    public final void visitErrorNode(ErrorNode node) {}

    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }
}
