/*
 * Shows a growing two-column list of label pairs, the key with a trailing colon on the left and
 * the value's text on the right.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class KeyValueGridPane extends VBox {
    private final GridPane grid = new GridPane();

    public KeyValueGridPane() {
        grid.setHgap(10);
        grid.setVgap(5);
        this.getChildren().add(grid);
    }

    public void add(Object key, Object value) {
        // The row count comes from the children already placed, so rows fill 0, 1, 2 in order, and
        // after clear the next add starts again at row 0.
        int row = grid.getRowCount();
        Label k = new Label(key + ":");
        Label v = new Label(value.toString());
        grid.add(k, 0, row);
        grid.add(v, 1, row);
    }

    public void clear() {
        grid.getChildren().clear();
    }
}
