/*
 * Keeps key combinations per key action in an EnumMap filled with each action's default at
 * construction, and tests key events against them.
 */
package ct.settings;

import java.util.EnumMap;
import java.util.Map;

import ct.keymap.KeyAction;

import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * The key combinations of the key actions: the defaults unless set otherwise.
 */
public class TableSettings {

    private final Map<KeyAction, KeyCombination> combinations = new EnumMap<>(KeyAction.class);

    public TableSettings() {
        for (KeyAction action : KeyAction.values()) {
            combinations.put(action, action.getDefaultCombination());
        }
    }

    public boolean matches(KeyAction action, KeyEvent event) {
        // The constructor gave every action an entry, so the lookup finds one for any action.
        return combinations.get(action).match(event);
    }
}
