/*
 * Base context menu for a styled text area. The showing listener hands each show and hide to
 * refreshItems, where subclasses capture the owning area and its selection before any item acts on
 * them.
 */
package ct.menu;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexRange;
import javafx.scene.control.MenuItem;

import org.fxmisc.richtext.GenericStyledArea;

import com.brabevex.common.javafx.gui.icon.IconSet;

public abstract class BaseAreaMenu extends ContextMenu {
    protected GenericStyledArea<?, ?, ?> area;
    protected IndexRange selection;

    protected MenuItem copyItem;
    protected MenuItem selectAllItem;

    public BaseAreaMenu() {
        super();

        showingProperty().addListener((observable, oldValue, newValue) -> refreshItems(newValue));

        copyItem = new MenuItem("Copy", IconSet.COPY.getGraphicNode());
        copyItem.setOnAction(e -> {
            hide();
            // area is set only by refreshItems when the menu is shown, so these actions depend on
            // that having run.
            area.copy();
        });

        selectAllItem = new MenuItem("Select All");
        selectAllItem.setOnAction(e -> {
            hide();
            area.selectAll();
        });
    }

    protected abstract void refreshItems(boolean shown);
}
