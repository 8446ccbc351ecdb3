/*
 * Styles SQL tokens during a parse-tree walk. Keywords, a fixed list of type names, string
 * literals and numeric literals each get their own class, and terminals nested under a Name or
 * Identifier rule stay plain. The token-type sets are static and are filled once by the static
 * initializer from the parser vocabulary. The builder and offset belong to one instance, so each
 * walk needs a fresh instance. Spans are appended as terminals are visited in text order, and
 * toSpans closes the remainder after the walk.
 */
package ct.highlight;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import ct.parser.SqlBaseListener;
import ct.parser.SqlParser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;
import org.slf4j.LoggerFactory;

public class KeywordHighlighter extends SqlBaseListener implements StyleSpanAppender {
    /**
     * Static sets of token types shared by all instances; after the static initializer fills them,
     * they are only read.
     */
    private static final Set<Integer> keywords = new HashSet<>();
    private static final Set<Integer> stringLiterals = new HashSet<>();
    private static final Set<Integer> otherLiterals = new HashSet<>();
    /**
     * Upper-case type names; visitTerminal compares an IDENTIFIER's upper-cased text against them.
     */
    private static final Set<String> dbTypes = new HashSet<>();

    private final StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
    private final AtomicInteger offset = new AtomicInteger(0);
    private final int length;

    // terminals below these rule contexts are left unstyled
    private static final Set<Class<?>> ignoredParents = Set.of(SqlParser.NameContext.class, SqlParser.IdentifierContext.class);

    static {
        LoggerFactory.getLogger(KeywordHighlighter.class);

        dbTypes.add("BOOLEAN");
        dbTypes.add("INTEGER");
        dbTypes.add("BIGINT");
        dbTypes.add("DOUBLE");
        dbTypes.add("STRING");
        dbTypes.add("TIME");
        dbTypes.add("DATE");
        dbTypes.add("TIMESTAMP");
        dbTypes.add("BYTES");
        dbTypes.add("INT");
        dbTypes.add("VARCHAR");

        // every token whose literal name consists of letters only is a keyword
        Vocabulary dictionary = SqlParser.VOCABULARY;
        for (int i = 0, max = dictionary.getMaxTokenType(); i < max; i++) {
            // Token types without a fixed literal have a null literal name, which becomes empty
            // here and is skipped. Quotes are stripped so that a quoted letters-only name passes
            // the next check, while a name containing symbols or digits fails it.
            String name = Strings.nullToEmpty(dictionary.getLiteralName(i)).replace("'", "");
            if (!Strings.isNullOrEmpty(name) && CharMatcher.javaLetter().matchesAllOf(name)) {
                keywords.add(i);
            }
        }

        stringLiterals.add(SqlParser.STRING);
        otherLiterals.add(SqlParser.DECIMAL_VALUE);
        otherLiterals.add(SqlParser.FLOATING_POINT_VALUE);
        otherLiterals.add(SqlParser.INTEGER_VALUE);
    }

    public KeywordHighlighter(int length) {
        this.length = length;
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {}

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {}

    private static boolean isKeyword(int token) {
        return keywords.contains(token);
    }

    private static boolean isStringLiteral(int token) {
        return stringLiterals.contains(token);
    }

    private static boolean isOtherLiteral(int token) {
        return otherLiterals.contains(token);
    }

    @Override
    public void visitTerminal(TerminalNode node) {
        int type = node.getSymbol().getType();
        boolean process = true;

        // Climbs every ancestor up to the root, whose parent is null. The match is on the exact
        // runtime class, so a single Name or Identifier ancestor at any depth suppresses styling.
        ParseTree parent = node.getParent();
        while (true) {
            if (parent == null) {
                break;
            } else if (ignoredParents.contains(parent.getClass())) {
                process = false;
                break;
            }

            parent = parent.getParent();
        }

        if (process) {
            // An IDENTIFIER token that is not a known db type falls through to ordinary token
            // styling.
            if (type == SqlParser.IDENTIFIER && dbTypes.contains(node.getText().toUpperCase())) {
                // The lexer reads an upper-cased stream, but token text comes from the original
                // characters, so it is upper-cased here; varchar and VARCHAR both match.
                appendTerminal(builder, offset, node, "syntax-db-type");
            } else {
                markToken(node, type);
            }
        }
    }

    private void markToken(TerminalNode node, int type) {
        // EOF has type -1, so the end-of-input terminal is never styled.
        if (type < 0) {
            return;
        }

        // The sets are tried in this order and the first match wins. A type in none of them gets
        // no span of its own and is covered by a gap.
        if (isKeyword(type)) {
            appendTerminal(builder, offset, node, "syntax-keyword");
        } else if (isStringLiteral(type)) {
            appendTerminal(builder, offset, node, "syntax-string-literal");
        } else if (isOtherLiteral(type)) {
            appendTerminal(builder, offset, node, "syntax-other-literal");
        }
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        // Error tokens skip the ancestor check and the type-name check, and are styled by token
        // type alone.
        markToken(node, node.getSymbol().getType());
    }

    public final StyleSpans<Collection<String>> toSpans() {
        return appendGap(builder, length, offset);
    }

}
