/*
 * Exposes a header text for column types. The helper returns true only when several columns sort
 * the table and the given column is not the last, so sort order [A, B] gives true for A.
 */
package com.brabevex.kafkio.gui.common;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public interface DisplayNamed {

    public abstract String getDisplayName();

    public static boolean isSortedByOtherColumn(TableView<?> table, TableColumn<?, ?> column) {
        ObservableList<? extends TableColumn<?, ?>> sortOrder = table.getSortOrder();
        if (sortOrder.size() > 1) {
            if (sortOrder.getLast() != column) {
                return true;
            }
        }
        return false;
    }
}
