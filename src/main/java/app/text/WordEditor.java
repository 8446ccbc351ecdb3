/*
 * Edits the word next to a caret in a string and returns the new caret with the new text: the case
 * methods convert the next word, and the delete methods cut up to the next or previous word
 * boundary. All of them rely on findWordEnd to locate that boundary.
 */
package app.text;

import app.textcase.Capitalizer;
import app.textcase.LowerCaser;
import app.textcase.UpperCaser;

import com.brabevex.common.javafx.model.util.ResultingStringState;

public final class WordEditor {

    private static ResultingStringState applyCase(String text, int caret, int mode) {
        var end = findWordEnd(caret, text, Direction.NEXT);
        // Skips the whitespace findWordEnd already crossed, so only the word itself is converted;
        // for example, "foo  bar" with caret 3 gives end 8, caret 5 and word "bar", and the result
        // is "foo  " plus the converted word, with caret 8.
        while (caret < end && Character.isWhitespace(text.charAt(caret))) {
            caret++;
        }
        var word = text.substring(caret, end);
        word = switch (mode) {
            case CaseMode.UPPER -> new UpperCaser().apply(word);
            case CaseMode.LOWER -> new LowerCaser().apply(word);
            case CaseMode.CAPITALIZED -> new Capitalizer().apply(word);
            // Any other mode value throws.
            default -> throw new MatchException(null, null);
        };
        text = text.substring(0, caret) + word + text.substring(end);
        return new ResultingStringState(end, text);
    }

    private static ResultingStringState deleteWord(int caret, String text, Direction direction) {

        var end = findWordEnd(caret, text, direction);

        return switch (direction) {
            // The removed span includes whitespace before the caret; for example, "foo bar" with
            // caret 7 finds end 4, leaving "foo " with caret 4.
            case PREVIOUS -> new ResultingStringState(end, (text.substring(0, end) + text.substring(caret)));
            // The removed span starts at the caret and takes leading whitespace; for example, "foo
            // bar" with caret 3 finds end 7, leaving "foo" with caret 3.
            case NEXT -> new ResultingStringState(caret, (text.substring(0, caret) + text.substring(end)));
            default -> throw new MatchException(null, null);
        };
    }

    // skips whitespace, then the word itself, in the given direction
    private static int findWordEnd(int caret, String text, Direction direction) {
        if (direction == Direction.PREVIOUS) {
            // Going back, the character checked is the one before the caret, and the caret stops
            // at 0.
            while (caret > 0 && Character.isWhitespace(text.charAt(caret + direction.OFFSET))) {
                caret += direction.OFFSET;
            }
            while (caret > 0 && !Character.isWhitespace(text.charAt(caret + direction.OFFSET))) {
                caret += direction.OFFSET;
            }
        } else if (direction == Direction.NEXT) {
            while (caret < text.length() && Character.isWhitespace(text.charAt(caret))) {
                caret += direction.OFFSET;
            }
            while (caret < text.length() && !Character.isWhitespace(text.charAt(caret))) {
                caret += direction.OFFSET;
            }
        }
        return caret;
    }

    public static ResultingStringState capitalize(int caret, String text) {
        return applyCase(text, caret, CaseMode.CAPITALIZED);
    }

    public static ResultingStringState toUpperCase(int caret, String text) {
        return applyCase(text, caret, CaseMode.UPPER);
    }

    public static ResultingStringState toLowerCase(int caret, String text) {
        return applyCase(text, caret, CaseMode.LOWER);
    }

    public static ResultingStringState deleteNextWord(int caret, String text) {
        return deleteWord(caret, text, Direction.NEXT);
    }

    public static ResultingStringState deletePreviousWord(int caret, String text) {
        return deleteWord(caret, text, Direction.PREVIOUS);
    }

    enum Direction {
        /**
         * OFFSET is the step findWordEnd adds to the caret.
         */
        NEXT(+1), PREVIOUS(-1);

        public final int OFFSET;

        Direction(int offset) {
            this.OFFSET = offset;
        }
    }

    private static final class CaseMode {
        public static final int UPPER = 1;
        public static final int LOWER = 2;
        public static final int CAPITALIZED = 3;
    }
}
