/*
 * Styles script tokens by type during a parse-tree walk. Each terminal is looked up in four static
 * sets (keywords, string literals, other literals, comments) and is styled by the first set that
 * contains it. markConstant styles the name in a constant's declaration separately, because
 * IDENTIFIER is in none of the sets. The sets are filled once by the static initializers, the
 * builder and offset belong to one walk, and toSpans closes the text after it.
 */
package ct.highlight;

import ct.parser.ScriptBaseListener;
import ct.parser.ScriptParser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

public final class ScriptHighlighter extends ScriptBaseListener implements StyleSpanAppender {
    private static final Set<Integer> keywords = new HashSet<>();
    private static final Set<Integer> stringLiterals = new HashSet<>();
    private static final Set<Integer> otherLiterals = new HashSet<>();
    private static final Set<Integer> comments = new HashSet<>();

    private final StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
    private final AtomicInteger offset = new AtomicInteger(0);
    /**
     * Total text length. toSpans pads with an unstyled span from the last styled token up to this
     * position.
     */
    private final int length;

    static {
        // Only set membership matters. Order has no effect, and adding a type twice, as with
        // RESERVED, changes nothing.
        keywords.add(ScriptParser.SYNTAX);
        keywords.add(ScriptParser.PACKAGE);
        keywords.add(ScriptParser.TO);
        keywords.add(ScriptParser.PUBLIC);
        keywords.add(ScriptParser.WEAK);
        keywords.add(ScriptParser.IMPORT);
        keywords.add(ScriptParser.OPTION);
        keywords.add(ScriptParser.OPTIONAL);
        keywords.add(ScriptParser.MESSAGE);
        keywords.add(ScriptParser.ENUM);
        keywords.add(ScriptParser.SERVICE);
        keywords.add(ScriptParser.RPC);
        keywords.add(ScriptParser.RETURNS);
        keywords.add(ScriptParser.REPEATED);
        keywords.add(ScriptParser.MAP);
        keywords.add(ScriptParser.ONEOF);
        keywords.add(ScriptParser.STREAM);
        keywords.add(ScriptParser.DOUBLE);
        keywords.add(ScriptParser.FLOAT);
        keywords.add(ScriptParser.INT32);
        keywords.add(ScriptParser.INT64);
        keywords.add(ScriptParser.UINT32);
        keywords.add(ScriptParser.UINT64);
        keywords.add(ScriptParser.SINT32);
        keywords.add(ScriptParser.SINT64);
        keywords.add(ScriptParser.FIXED32);
        keywords.add(ScriptParser.FIXED64);
        keywords.add(ScriptParser.SFIXED32);
        keywords.add(ScriptParser.SFIXED64);
        keywords.add(ScriptParser.BOOL);
        keywords.add(ScriptParser.STRING);
        keywords.add(ScriptParser.BYTES);
        keywords.add(ScriptParser.RESERVED);
        keywords.add(ScriptParser.EXTEND);
        keywords.add(ScriptParser.RESERVED);
        keywords.add(ScriptParser.MAX);
    }

    static {
        stringLiterals.add(ScriptParser.STR_LIT);
        stringLiterals.add(ScriptParser.PROTO3_LIT_DOUBLE);
        stringLiterals.add(ScriptParser.PROTO3_LIT_SINGLE);

        // Boolean, integer and float literal types share the other-literal style.
        otherLiterals.add(ScriptParser.BOOL_LIT);
        otherLiterals.add(ScriptParser.INT_LIT);
        otherLiterals.add(ScriptParser.FLOAT_LIT);
    }

    static {
        // Both comment token types get the comment style.
        comments.add(ScriptParser.COMMENT);
        comments.add(ScriptParser.LINE_COMMENT);
    }

    public ScriptHighlighter(int length) {
        this.length = length;
    }

    @Override
    public final void enterEveryRule(ParserRuleContext ctx) {}

    @Override
    public final void exitEveryRule(ParserRuleContext ctx) {}

    @Override
    public final void markConstant(ScriptParser.ConstantContext ctx) {
        // A constant without a declaration child has no name to style.
        if (ctx.declaration() == null) {
            return;
        }
        // Styles the first IDENTIFIER token of the declaration's first Name child. If that token was
        // already passed, appendToken drops it.
        ScriptParser.NameContext constContext = ctx.declaration().getRuleContext(ScriptParser.NameContext.class, 0);
        appendTerminal(builder, offset, constContext.getToken(ScriptParser.IDENTIFIER, 0), "syntax-constant");
    }

    @Override
    public final void visitTerminal(TerminalNode node) {
        int type = node.getSymbol().getType();

        // Every terminal reaches this method in walk order. The chain stops at the first set that
        // contains the type, so a type listed in several sets gets only the first style.
        if (keywords.contains(type)) {
            appendTerminal(builder, offset, node, "syntax-keyword");
        } else if (stringLiterals.contains(type)) {
            appendTerminal(builder, offset, node, "syntax-string-literal");
        } else if (otherLiterals.contains(type)) {
            appendTerminal(builder, offset, node, "syntax-other-literal");
        } else if (comments.contains(type)) {
            appendTerminal(builder, offset, node, "syntax-comment");
        }
    }

    @Override
    public final void visitErrorNode(ErrorNode node) {}

    /**
     * Call once, after the walk. It pads from the last styled position to the text length and
     * builds the spans.
     */
    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }

}
