package com.brabevex.kafkio.gui;

/**
 * Visibility states of the editor.
 */
public enum EditorShowState {
    /**
     * Declaration order fixes ordinal(): 0, 1 and 2.
     */
    SHOWING_NOTHING,
    SHOWING_EDITOR,
    WILL_SHOW_EDITOR
}
