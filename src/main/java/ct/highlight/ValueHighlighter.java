/*
 * Styles value text from rule callbacks. A key's first word becomes a keyword, scalars are styled
 * as booleans, nulls or strings, and literals are styled as other literals. Terminal and error
 * visits do nothing, so only tokens reached through these callbacks get a span, and the rest fall
 * into gaps closed by toSpans.
 */
package ct.highlight;

import ct.parser.ValueBaseListener;
import ct.parser.ValueParser;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

public final class ValueHighlighter extends ValueBaseListener implements StyleSpanAppender {
    private final StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
    private final AtomicInteger offset = new AtomicInteger(0);
    private final int length;

    public ValueHighlighter(int length) {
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

    @Override
    public final void markKeyword(ValueParser.KeyContext ctx) {
        // The first WORD token of a key is styled as a keyword.
        appendTerminal(builder, offset, ctx.getToken(ValueParser.WORD, 0), "syntax-keyword");
    }

    @Override
    public final void markQuoted(ValueParser.ScalarContext ctx) {
        int literalType = ctx.getStart().getType();
        // Trimmed full text of the scalar, compared below only when the scalar starts with a WORD.
        String bool = ctx.getText().trim();
        if (literalType == ValueParser.WORD) {
            // Matching is exact and case-sensitive. true and false become bool, null becomes a
            // null value, and anything else, True included, becomes a string. Only the first WORD
            // of the plain child is styled.
            if (bool.equals("true") || bool.equals("false")) {
                appendTerminal(builder, offset, ctx.plain().getToken(ValueParser.WORD, 0), "syntax-bool");
            } else if (bool.equals("null")) {
                appendTerminal(builder, offset, ctx.plain().getToken(ValueParser.WORD, 0), "syntax-null-value");
            } else {
                appendTerminal(builder, offset, ctx.plain().getToken(ValueParser.WORD, 0), "syntax-string-literal");
            }
        } else if (literalType == ValueParser.QUOTE) {
            // Quoted scalar: the opening QUOTE, content WORD and closing QUOTE tokens are
            // each styled as a string. An absent content token is null and skipped.
            appendTerminal(builder, offset, ctx.quoted().getToken(ValueParser.QUOTE, 0), "syntax-string-literal");
            appendTerminal(builder, offset, ctx.quoted().getToken(ValueParser.WORD, 0), "syntax-string-literal");
            appendTerminal(builder, offset, ctx.quoted().getToken(ValueParser.QUOTE, 1), "syntax-string-literal");
        }
    }

    @Override
    public final void markLiteral(ValueParser.LiteralContext ctx) {
        int literalKind = ctx.getStart().getType();

        // Numbers style their first NUMBER token. Other literals style the first token of their
        // start type.
        if (ctx.number() != null) {
            appendTerminal(builder, offset, ctx.number().getToken(ValueParser.NUMBER, 0), "syntax-other-literal");
        } else {
            appendTerminal(builder, offset, ctx.getToken(literalKind, 0), "syntax-other-literal");
        }
    }

    /**
     * Call once, after the walk, to pad up to the text length and build the spans.
     */
    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }
}
