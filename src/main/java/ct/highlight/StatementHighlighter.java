/*
 * Styles JSON text from rule callbacks alone. Each pair's key string becomes a keyword, and each
 * single-token value is styled by its token type. Terminal and error visits are no-ops, so all
 * other tokens fall into unstyled gaps, and toSpans closes the text after the walk.
 */
package ct.highlight;

import ct.parser.JsonBaseListener;
import json.parser.JsonParser;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

public final class StatementHighlighter extends JsonBaseListener implements StyleSpanAppender {
    private final StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
    private final AtomicInteger offset = new AtomicInteger(0);
    private final int length;

    public StatementHighlighter(int length) {
        this.length = length;
    }

    @Override
    public final void enterEveryRule(ParserRuleContext ctx) {}

    @Override
    public final void exitEveryRule(ParserRuleContext ctx) {}

    @Override
    public final void visitTerminal(TerminalNode terminalNode) {}

    @Override
    public final void visitErrorNode(ErrorNode errorNode) {}

    /**
     * getToken searches only the pair's direct children, so a string value held inside a value
     * child is not styled here.
     */
    @Override
    public final void markKeyword(JsonParser.PairContext ctx) {
        // The first STRING token of a pair is styled as a keyword.
        appendTerminal(builder, offset, ctx.getToken(JsonParser.STRING, 0), "syntax-keyword");
    }

    @Override
    public final void markLiteral(JsonParser.ValueContext ctx) {
        // A value with more than one child is skipped; only a value made of a single child is
        // styled here.
        if (ctx.getChildCount() > 1) {
            return;
        }

        int literalKind = ctx.getStart().getType();

        // Start token type picks the class: STRING string, NUMBER other literal, TRUE or FALSE
        // bool, NULL null. Any other type stays unstyled.
        if (literalKind == JsonParser.STRING) {
            appendTerminal(builder, offset, ctx.getToken(JsonParser.STRING, 0), "syntax-string-literal");
        } else if (literalKind == JsonParser.NUMBER) {
            appendTerminal(builder, offset, ctx.getToken(JsonParser.NUMBER, 0), "syntax-other-literal");
        } else if (literalKind == JsonParser.TRUE || literalKind == JsonParser.FALSE) {
            // Passing the start type itself picks whichever of TRUE or FALSE matched.
            appendTerminal(builder, offset, ctx.getToken(literalKind, 0), "syntax-bool");
        } else if (literalKind == JsonParser.NULL) {
            appendTerminal(builder, offset, ctx.getToken(literalKind, 0), "syntax-null-value");
        }
    }

    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }
}
