/*
 * An AnchorPane that layers a row-count label over a table, anchored bottom-left, showing text
 * such as "Results: 12". Each change to the table's item list updates the count. A label the user
 * hid by clicking comes back on the next change unless reShowHiddenOnTableChange is false, in
 * which case it stays hidden and keeps its old text. Extra overlays can be anchored bottom-right.
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.controls.helpers.LayoutHelper;
import com.brabevex.common.util.TextUtils;
import com.google.common.base.Strings;

import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.Setter;

public class OverlayTableView extends AnchorPane {
    private final OverlayInfoLabel infoLabel = new OverlayInfoLabel();
    @Setter
    @Getter
    private boolean reShowHiddenOnTableChange = true;

    public OverlayTableView(TableView<?> table) {
        this(table, "Results");
    }

    public OverlayTableView(TableView<?> table, String label) {
        LayoutHelper.fillAvailableSpace(table);
        LayoutHelper.fillAvailableSpace(this);
        AnchorPane.setBottomAnchor(infoLabel, 5.0);
        AnchorPane.setLeftAnchor(infoLabel, 5.0);
        VBox.setVgrow(this, Priority.ALWAYS);
        VBox.setVgrow(table, Priority.ALWAYS);

        // The table is added first so that the label is drawn on top of it.
        getChildren().addAll(table, infoLabel);
        updateLabel(table, label);

        // This follows the list the table holds at construction time, so a list passed later
        // through setItems is not followed. If the user hid the label at 10 rows and a filter
        // leaves 4, show() clears the flag and the second check sets "Results: 4".
        table.getItems().subscribe(() -> {
            if (infoLabel.isHideRequested() && reShowHiddenOnTableChange) {
                infoLabel.show();
            }

            if (!infoLabel.isHideRequested()) {
                updateLabel(table, label);
            }
        });
    }

    private void updateLabel(TableView<?> table, String label) {
        // An empty or null label hides the counter, as does a table with no items list.
        if (Strings.isNullOrEmpty(label) || table.getItems() == null) {
            ControlHelper.setShown(false, infoLabel);
            return;
        }

        ControlHelper.setShown(true, infoLabel);
        infoLabel.setText(label + ": " + TextUtils.formatNumber(table.getItems().size()));
    }

    public void setAdditionalOverlay(OverlayInfoLabel overlay) {
        AnchorPane.setBottomAnchor(overlay, 5.0);
        AnchorPane.setRightAnchor(overlay, 5.0);
        // Each call adds one more overlay child, so calling it twice shows two overlays.
        getChildren().add(overlay);
    }
}
