/*
 * Lets a key event trigger a menu command. It searches every menu bar under the scene's root,
 * depth first through each menu and its sub-menus, for the first enabled item whose accelerator
 * matches the event. That item is fired and the event is consumed.
 */
package ct.keys;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyEvent;

/**
 * Main window shortcuts: a key combination that is the accelerator of a menu item fires that item
 * before the focused control can take the key for itself.
 */
public final class KeyShortcuts {

    private KeyShortcuts() {
    }

    /**
     * Does nothing for a scene without a root; otherwise it stops at the first item fired.
     */
    public static void handle(Scene scene, KeyEvent event) {
        if (scene.getRoot() == null) {
            return;
        }
        // Menu bars are found by their "menu-bar" style class, so a bar without that class is not
        // searched.
        for (Node node : scene.getRoot().lookupAll(".menu-bar")) {
            if (node instanceof MenuBar menuBar) {
                for (Menu menu : menuBar.getMenus()) {
                    if (fire(menu, event)) {
                        event.consume();
                        return;
                    }
                }
            }
        }
    }

    private static boolean fire(Menu menu, KeyEvent event) {
        for (MenuItem item : menu.getItems()) {
            if (item instanceof Menu subMenu) {
                if (fire(subMenu, event)) {
                    return true;
                }
            } else if (item.getAccelerator() != null && item.getAccelerator().match(event) && !item.isDisable()) {
                item.fire();
                return true;
            }
        }
        return false;
    }
}
