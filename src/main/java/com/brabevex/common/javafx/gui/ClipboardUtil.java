/*
 * Copies plain text to the system clipboard. The static clipboard is assigned only by the
 * constructor, so an instance must exist before copyToClipboard runs.
 */
package com.brabevex.common.javafx.gui;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class ClipboardUtil {
    private static Clipboard clipboard;

    public ClipboardUtil() {
        clipboard = Clipboard.getSystemClipboard();
    }

    public static void copyToClipboard(String text) {
        ClipboardContent content = new ClipboardContent();
        content.putString(text);
        clipboard.setContent(content);
    }
}
