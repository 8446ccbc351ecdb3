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

/**
 * Styles Script tokens by type alone, plus names declared through markConstant.
 */
public final class ScriptHighlighter extends ScriptBaseListener implements StyleSpanAppender {
    private static final Set<Integer> keywords = new HashSet<>();
    private static final Set<Integer> stringLiterals = new HashSet<>();
    private static final Set<Integer> otherLiterals = new HashSet<>();
    private static final Set<Integer> comments = new HashSet<>();

    private final StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
    private final AtomicInteger offset = new AtomicInteger(0);
    private final int length;

    static {
        // Only set membership matters. Order has no effect, and adding a type twice, as with 26,
        // changes nothing.
        keywords.add(1);
        keywords.add(5);
        keywords.add(27);
        keywords.add(4);
        keywords.add(3);
        keywords.add(2);
        keywords.add(6);
        keywords.add(7);
        keywords.add(30);
        keywords.add(29);
        keywords.add(31);
        keywords.add(33);
        keywords.add(35);
        keywords.add(8);
        keywords.add(10);
        keywords.add(9);
        keywords.add(34);
        keywords.add(23);
        keywords.add(24);
        keywords.add(11);
        keywords.add(12);
        keywords.add(13);
        keywords.add(14);
        keywords.add(15);
        keywords.add(16);
        keywords.add(17);
        keywords.add(18);
        keywords.add(19);
        keywords.add(20);
        keywords.add(21);
        keywords.add(22);
        keywords.add(25);
        keywords.add(26);
        keywords.add(32);
        keywords.add(26);
        keywords.add(28);
    }

    static {
        // These string and other-literal types must not overlap the keyword types. The first
        // matching set in visitTerminal decides the style.
        stringLiterals.add(53);
        stringLiterals.add(37);
        stringLiterals.add(36);

        otherLiterals.add(54);
        otherLiterals.add(56);
        otherLiterals.add(55);
    }

    static {
        // Comment tokens are styled only if the token stream hands them to the parser as
        // terminals.
        comments.add(60);
        comments.add(59);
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
        // Constants without a declaration are left unstyled.
        if (ctx.declaration() == null) {
            return;
        }
        // Styles the first type-57 token of the declaration's first Name child. If that token was
        // already passed, appendToken drops it.
        ScriptParser.NameContext constContext = ctx.declaration().getRuleContext(ScriptParser.NameContext.class, 0);
        appendTerminal(builder, offset, constContext.getToken(57, 0), "syntax-constant");
    }

    @Override
    public final void visitTerminal(TerminalNode node) {
        int type = node.getSymbol().getType();

        // Checked in this order: keyword, string, other literal, comment. Types in none of the
        // sets stay unstyled.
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

    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }

}
