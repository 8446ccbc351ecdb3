/*
 * Full editing context menu with undo, redo, cut, copy, paste, delete and select all; each item
 * hides the menu before acting on the area. Each time the menu is shown, refreshItems reads the
 * owning area and disables the items that have nothing to act on.
 */
package ct.menu;

import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.fxmisc.richtext.GenericStyledArea;

import com.brabevex.common.javafx.gui.icon.IconSet;

public final class EditMenu extends BaseAreaMenu {
    protected MenuItem undoItem;
    protected MenuItem redoItem;
    protected MenuItem cutItem = new MenuItem("Cut", IconSet.CUT.getGraphicNode());
    protected MenuItem pasteItem;
    protected MenuItem deleteItem;

    public EditMenu() {
        super();

        cutItem.setOnAction(e -> {
            hide();
            area.cut();
        });

        deleteItem = new MenuItem("Delete");
        deleteItem.setOnAction(e -> {
            hide();
            // Deletes the selection captured when the menu was shown, not any later one.
            area.deleteText(selection);
        });

        pasteItem = new MenuItem("Paste", IconSet.PASTE.getGraphicNode());
        pasteItem.setOnAction(e -> {
            hide();
            area.paste();
        });

        redoItem = new MenuItem("Redo", IconSet.REDO.getGraphicNode());
        redoItem.setOnAction(e -> {
            hide();
            area.redo();
        });

        undoItem = new MenuItem("Undo", IconSet.UNDO.getGraphicNode());
        undoItem.setOnAction(e -> {
            hide();
            area.undo();
        });

        // Replaces the select-all item made by the base constructor; only this new item is added
        // to the menu.
        selectAllItem = new MenuItem("Select All");
        selectAllItem.setOnAction(e -> {
            hide();
            area.selectAll();
        });

        getItems().addAll(undoItem, redoItem,
                          new SeparatorMenuItem(),
                          cutItem, copyItem, pasteItem, deleteItem,
                          new SeparatorMenuItem(), selectAllItem);
    }

    @Override
    protected final void refreshItems(boolean shown) {
        if (!shown) {
            return;
        }

        // The owner node must be a GenericStyledArea; otherwise the cast throws.
        area = (GenericStyledArea)getOwnerNode();
        selection = area.getSelection();

        // Copy, cut and delete need a non-empty selection, while paste and select all stay
        // enabled.
        boolean noSelection = selection.getLength() == 0;
        copyItem.setDisable(noSelection);
        cutItem.setDisable(noSelection);
        deleteItem.setDisable(noSelection);

        redoItem.setDisable(!area.isRedoAvailable());
        undoItem.setDisable(!area.isUndoAvailable());
    }
}
