package ct.layout;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;

import lombok.Getter;

/**
 * Utility class to simplify adding rows to a GridPane.
 * Each call to {@link #addRow(Node...)} adds components sequentially in a single row.
 */
public final class GridRows {
    @Getter
    private final GridPane grid;
    /**
     * Index of the next row addRow fills. It counts rows added through this object, not the grid's
     * own row count.
     */
    private int rowCount = 0;
    
    public GridRows(GridPane grid) {
        this.grid = grid;
    }
    
    public final void removeRow(int rowIndex) {
        removeRowAndShift(grid, rowIndex);
        rowCount--;
    }
    
    public final void clearRows() {
        for (int i = grid.getRowCount() - 1; i >= 0; i--) {
            removeRowAndShift(grid, i);
        }
        rowCount = 0;
    }
    
    /**
     * Removes the nodes and row constraints of the given row and moves all rows below it up by one.
     */
    public static void removeRowAndShift(GridPane gridPane, int rowIndexToDelete) {
        // Rows below the deleted one are collected before the removal, so the later shift only
        // moves nodes that were strictly below it.
        List<Node> nodesToUpdate = new ArrayList<>();
        
        for (Node child : gridPane.getChildren()) {
            Integer rowIndex = GridPane.getRowIndex(child);
            if (rowIndex != null && rowIndex > rowIndexToDelete) {
                nodesToUpdate.add(child);
            }
        }
        
        gridPane.getChildren().removeIf(child -> {
            Integer rowIndex = GridPane.getRowIndex(child);
            return rowIndex != null && rowIndex == rowIndexToDelete;
        });

        for (Node child : nodesToUpdate) {
            Integer rowIndex = GridPane.getRowIndex(child);
            if (rowIndex != null) {
                GridPane.setRowIndex(child, rowIndex - 1);
            }
        }
        
        // Constraints may exist for fewer rows than the grid shows; in that case this step is
        // skipped.
        if (rowIndexToDelete < gridPane.getRowConstraints().size()) {
            gridPane.getRowConstraints().remove(rowIndexToDelete);
        }
    }
    
    /**
     * Adds a new row with the provided components.
     * Each component is placed sequentially in a single row.
     *
     * (!) A null entry leaves its column empty
     *
     * @param items the components to add to the row
     */
    /**
     * Adds a row of the two nodes.
     */
    public final void addPair(Node first, Node second) {
        addRow(first, second);
    }

    public final void addRow(Node... items) {
        int columnIndex = 0;
        for (Node item : items) {
            // A null entry still advances one column, so later items keep their positions.
            int columnSpan = 1;
            if (item != null) {
                // A span set on the node beforehand is kept. For example, items A (span 2) and B
                // land in columns 0 and 2.
                columnSpan = GridPane.getColumnSpan(item) != null
                        ? GridPane.getColumnSpan(item)
                        : 1;
                GridPane.setConstraints(item, columnIndex, rowCount, columnSpan, 1);
                grid.getChildren().add(item);
            }
            columnIndex += columnSpan;
        }
        rowCount++;
    }
}
