/*
 * Names the key-driven actions and gives each a default key combination.
 */
package ct.keymap;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import lombok.Getter;

/**
 * Actions reached by a key combination, with their default combination.
 */
@Getter
public enum KeyAction {
    CLOSE(new KeyCodeCombination(KeyCode.ESCAPE)),
    /**
     * SHORTCUT_DOWN is Ctrl on Windows and Linux and Cmd on macOS, so this is Ctrl+Enter or
     * Cmd+Enter.
     */
    DEFAULT_DIALOG_ACTION(new KeyCodeCombination(KeyCode.ENTER, KeyCombination.SHORTCUT_DOWN));

    private final KeyCombination defaultCombination;

    KeyAction(KeyCombination defaultCombination) {
        this.defaultCombination = defaultCombination;
    }
}
