/*
 * Renders the expander toggle for a connector task row, choosing its icon, tooltip and enabled
 * state from whether the row's task status carries an error trace and whether the row is expanded.
 * updateItem routes every update through applyItem. applyItem first reads the task behind the
 * table row, then lets the base cell apply the item, and only then restyles the shared
 * toggleButton. Empty cells and null items get no graphic or tooltip.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table;

import com.brabevex.common.javafx.gui.controls.CustomExpandableToggleCell;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.google.common.base.Strings;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

import org.controlsfx.control.table.TableRowExpanderColumn;

public class ConnectorTableExpandableToggleCell extends CustomExpandableToggleCell<ConnectorTaskRow> {

    public ConnectorTableExpandableToggleCell(TableRowExpanderColumn<ConnectorTaskRow> column) {
        super(column);
    }

    @Override
    protected void applyItem(Boolean item, boolean empty) {
        // True when the task reports an error trace
        boolean disable = false;
        // The row item can be null while the cell is reused, and then the flag stays false; a null
        // status counts as an empty trace, so it also means no error.
        ConnectorTaskRow task = getTableRow().getItem();
        if (task != null) {
            String trace = task.getTask().getStatus() == null ? "" : task.getTask().getStatus().getTrace();
            disable = !Strings.isNullOrEmpty(trace);
        }

        super.applyItem(item, empty);
        if (item == null || empty) {
            setGraphic(null);
            setTooltip(null);
            return;
        }
        // Tasks without a trace get a disabled toggle, so only rows with an error trace can be
        // expanded.
        toggleButton.setDisable(!disable);
        toggleButton.setText(null);

        if (disable && !item) {
            setTooltip(new Tooltip("Show error details"));
            toggleButton.getStyleClass().add("error-icon"); // Needed for item collapsed
        } else {
            toggleButton.getStyleClass().removeAll("error-icon");
            setTooltip(null);
        }
        // Tooltips are overwritten in order: a task without a trace ends with "No errors" unless
        // the expanded branch below replaces it with "Show less".
        if (!disable) {
            setTooltip(new Tooltip("No errors"));
        }
        if (item) { // Expanded item
            // Icon changes
            toggleButton.setGraphic(IconSet.ARROW_COLLAPSE_UP.getGraphicNode());
            setTooltip(new Tooltip("Show less"));
        } else {
            // Default style
            if (disable) {
                // A collapsed failing row shows a bug icon next to the expand arrow, both carrying
                // the error style.
                Node bug = IconSet.BUG.getGraphicNode();
                bug.getStyleClass().add("error-icon");
                Node arrow = IconSet.ARROW_EXPAND_DOWN.getGraphicNode();
                arrow.getStyleClass().add("error-icon");
                HBox box = new HBox(0);
                box.getChildren().addAll(bug, arrow);
                toggleButton.setGraphic(box);
                toggleButton.setGraphicTextGap(0);
            } else {
                toggleButton.setGraphic(IconSet.SUCCESS.getGraphicNode());
            }
        }
        setGraphic(toggleButton);
    }

    @Override
    protected void updateItem(Boolean item, boolean empty) {
        applyItem((Boolean) item, empty);
    }
}
