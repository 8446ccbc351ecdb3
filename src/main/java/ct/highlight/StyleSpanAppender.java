/*
 * Shared span-building steps for the highlighters. The offset holds the position just past the
 * last styled token, tokens must arrive in ascending position, and appendGap closes the text with
 * one unstyled span.
 */
package ct.highlight;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

public interface StyleSpanAppender {

    default StyleSpans<Collection<String>> appendGap(StyleSpansBuilder<Collection<String>> builder, int length, AtomicInteger offset) {
        builder.add(Collections.emptyList(), length - offset.get());
        return builder.create();
    }

    default void appendToken(StyleSpansBuilder<Collection<String>> builder, AtomicInteger offset, Token symbol, String styleClasses) {
        if (symbol == null) {
            return;
        }

        int symbolStart = symbol.getStartIndex();
        // With offset 10 and a token spanning 14 to 17, gap is 4. This adds an unstyled span of 4
        // and a styled span of 4, and offset becomes 18. A token starting before offset is dropped
        // unless it starts at 0.
        int gap = symbolStart - offset.get();

        if (symbolStart == 0 || gap >= 0) {
            if (gap > 0) {
                builder.add(Collections.emptyList(), gap);
            }

            int length = symbol.getText().length();
            builder.add(Collections.singleton(styleClasses), length);

            offset.set(symbol.getStopIndex() + 1);
        }
    }

    default void appendTerminal(StyleSpansBuilder<Collection<String>> builder, AtomicInteger offset, TerminalNode node, String styleClasses) {
        if (node == null) {
            return;
        }

        appendToken(builder, offset, node.getSymbol(), styleClasses);
    }
}
