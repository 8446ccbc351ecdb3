/*
 * Static helpers that build TableColumns whose header is a styled Text graphic with a tooltip,
 * instead of plain header text; subclasses such as the connector column builder call them.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

/**
 * The TableColumnHelper class assists with building table columns that have a styled header with a tooltip.
 *
 */

public class TableColumnHelper {

    protected static <T, U> TableColumn<T, U> createColumn(String name, String description) {
        TableColumn<T, U> column = new TableColumn<>();
        return withHeader(name, description, column);
    }

    /**
     * Behaves exactly like createColumn.
     */
    protected static <T, U> TableColumn<T, U> newColumn(String name, String description) {
        return createColumn(name, description);
    }

    /**
     * Sets the header as a graphic with the mainTable-header style class and leaves the column's
     * own text unset. The tooltip is installed on the Text node, so it appears when hovering over
     * the header label.
     */
    protected static <T, U> TableColumn<T, U> withHeader(String name, String description, TableColumn<T, U> column) {
        Text text = new Text(name);
        text.getStyleClass().add("mainTable-header");
        Tooltip tooltip = new Tooltip(description);
        Tooltip.install(text, tooltip);
        column.setGraphic(text);
        return column;
    }
}
