package com.brabevex.common.javafx.model.util;

/**
 * A text after an edit, with the caret position the edit leaves.
 */
public record ResultingStringState(int caretPosition, String text) {
}
