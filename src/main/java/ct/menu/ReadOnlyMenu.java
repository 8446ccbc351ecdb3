/*
 * Context menu for a read-only area, offering only copy and select all. Copy is enabled only while
 * the area has a non-empty selection at the moment the menu opens.
 */
package ct.menu;

import javafx.scene.control.SeparatorMenuItem;

import org.fxmisc.richtext.GenericStyledArea;

public final class ReadOnlyMenu extends BaseAreaMenu {
    public ReadOnlyMenu() {
        super();

        getItems().addAll(copyItem,
                          new SeparatorMenuItem(), selectAllItem);
    }

    @Override
    protected final void refreshItems(boolean shown) {
        if (!shown) {
            return;
        }

        area = (GenericStyledArea)getOwnerNode();
        selection = area.getSelection();

        boolean noSelection = selection.getLength() == 0;
        copyItem.setDisable(noSelection);
    }
}
