/*
 * Checks each highlighter function in SyntaxHighlighters on a small sample of JSON, YAML, XML,
 * protobuf and ksql text. Every check reruns the highlighter on the whole text, walks the returned
 * style spans to the run that holds the token's start, and compares that run's style class, start
 * and length. The four-argument assertStyled finds the token by its first occurrence. The
 * six-argument form takes an explicit offset for tokens whose text appears earlier, such as a
 * closing tag or a column name, and takes a null class for unstyled text.
 */
package ct.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.fxmisc.richtext.model.StyleSpan;
import org.fxmisc.richtext.model.StyleSpans;
import org.junit.jupiter.api.Test;

/**
 * Runs each highlighter function the way the code areas do and checks the classes of a few
 * tokens. Each check names a token by its text and wants exactly that text styled with the class.
 */
class SyntaxHighlightersTest {

    @Test
    void json() {
        // Keys are expected as keywords, string values as string literals, and numbers, booleans
        // and null each get their own class.
        String text = "{\"name\": \"orders\", \"partitions\": 3, \"compact\": true, \"owner\": null}";
        Function<String, StyleSpans<Collection<String>>> highlighter = SyntaxHighlighters.jsonHighlighter;

        // The key token includes its quotes, so the styled run must cover them too.
        assertStyled(highlighter, text, "\"name\"", "syntax-keyword");
        assertStyled(highlighter, text, "\"orders\"", "syntax-string-literal");
        assertStyled(highlighter, text, "3", "syntax-other-literal");
        assertStyled(highlighter, text, "true", "syntax-bool");
        assertStyled(highlighter, text, "null", "syntax-null-value");
    }

    @Test
    void yaml() {
        String text = "name: orders\npartitions: 3\nenabled: true\nquoted: \"a b\"\nlist:\n  - x\n";
        Function<String, StyleSpans<Collection<String>>> highlighter = SyntaxHighlighters.yamlHighlighter;

        // indexOf finds the first "name", which is the key on the first line.
        assertStyled(highlighter, text, "name", "syntax-keyword");
        assertStyled(highlighter, text, "orders", "syntax-string-literal");
        assertStyled(highlighter, text, "3", "syntax-other-literal");
        assertStyled(highlighter, text, "true", "syntax-bool");
        assertStyled(highlighter, text, "\"a b\"", "syntax-string-literal");
    }

    @Test
    void xml() {
        String text = "<?xml version=\"1.0\"?>\n<!-- note -->\n<config id=\"7\"><entry>text</entry></config>";
        Function<String, StyleSpans<Collection<String>>> highlighter = SyntaxHighlighters.xmlHighlighter;

        assertStyled(highlighter, text, "<!-- note -->", "syntax-comment");
        assertStyled(highlighter, text, "config", "syntax-keyword");
        // Attribute names take the other-literal class, while their quoted values are string
        // literals.
        assertStyled(highlighter, text, "id", "syntax-other-literal");
        assertStyled(highlighter, text, "\"7\"", "syntax-string-literal");
        // lastIndexOf lands on "config" in the closing tag "</config>", whose run must be exactly
        // the 6 letters, without the slash or brackets.
        assertStyled(highlighter, text, "closing config", text.lastIndexOf("config"), "syntax-keyword", 6);
    }

    @Test
    void protobuf() {
        String text = "// orders\nsyntax = \"proto3\";\nmessage Order {\n  string id = 1; /* key */\n  enum Status { UNKNOWN = 0; }\n}\n";
        Function<String, StyleSpans<Collection<String>>> highlighter = SyntaxHighlighters.protobufHighlighter;

        assertStyled(highlighter, text, "syntax", "syntax-keyword");
        assertStyled(highlighter, text, "\"proto3\"", "syntax-string-literal");
        assertStyled(highlighter, text, "message", "syntax-keyword");
        assertStyled(highlighter, text, "1", "syntax-other-literal");
        // UNKNOWN is expected with a constant class distinct from keywords, and both the line
        // comment and the block comment are checked.
        assertStyled(highlighter, text, "UNKNOWN", "syntax-constant");
        assertStyled(highlighter, text, "// orders", "syntax-comment");
        assertStyled(highlighter, text, "/* key */", "syntax-comment");
    }

    @Test
    void ksql() {
        String text = "create stream s (id VARCHAR KEY, n bigint) with (kafka_topic='t');\nselect id from s emit changes limit 5;";
        Function<String, StyleSpans<Collection<String>>> highlighter = SyntaxHighlighters.ksqlHighlighter;

        assertStyled(highlighter, text, "create", "syntax-keyword");
        // Types match regardless of case: upper-case VARCHAR and lower-case bigint both get the
        // db-type class.
        assertStyled(highlighter, text, "VARCHAR", "syntax-db-type");
        assertStyled(highlighter, text, "bigint", "syntax-db-type");
        assertStyled(highlighter, text, "'t'", "syntax-string-literal");
        assertStyled(highlighter, text, "5", "syntax-other-literal");
        // A column name stays unstyled.
        assertStyled(highlighter, text, "column id", text.indexOf("id from"), null, 2);
    }

    private static void assertStyled(Function<String, StyleSpans<Collection<String>>> highlighter, String text, String token, String styleClass) {
        // indexOf gives the first occurrence, so the token must not appear earlier in the text
        // with a different meaning.
        assertStyled(highlighter, text, token, text.indexOf(token), styleClass, token.length());
    }

    /**
     * Checks that the run at start has the class and covers length characters, or has no class
     * when styleClass is null. The label names the token in failure messages.
     */
    private static void assertStyled(Function<String, StyleSpans<Collection<String>>> highlighter, String text, String label, int start, String styleClass, int length) {
        StyleSpans<Collection<String>> spans = highlighter.apply(text);
        // The spans must cover every character, or the offsets summed below would drift.
        assertEquals(text.length(), spans.length(), "spans cover the text");

        int offset = 0;
        for (StyleSpan<Collection<String>> span : spans) {
            // Finds the run where offset <= start < offset + length; for example, runs of 1, 6 and
            // 2 characters put start 3 in the second run, at offset 1.
            if (offset <= start && start < offset + span.getLength()) {
                List<String> expected = styleClass == null ? List.of() : List.of(styleClass);
                // The style is copied to a List so the comparison is by elements and in order.
                assertEquals(expected, List.copyOf(span.getStyle()), label);
                if (styleClass != null) {
                    // Start and length are checked only for styled tokens, because an unstyled
                    // token may sit inside a longer unstyled run.
                    assertEquals(start, offset, label + " starts its run");
                    assertEquals(length, span.getLength(), label + " length");
                }
                return;
            }
            offset += span.getLength();
        }
        // Reached when start lies outside the text, including -1 when indexOf found no such token.
        throw new AssertionError(label + " not found in spans");
    }
}
