/*
 * Table helpers: copying rows as "title: value" lines, finding the TableCell that encloses a node,
 * building a fixed-width column of per-row action buttons, and toggling a compact style class.
 * rowText visits the top-level columns in order. It takes each title from the column text or,
 * failing that, from the text of its graphic, and leaves out columns whose title contains any
 * excluded header.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import com.brabevex.common.javafx.gui.controls.InfoFieldBase;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.google.common.base.Strings;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import ui.cells.TableCellFactory;
import ct.layout.NodeStyles;

public final class TableSupport {


    public static <T> StringBuilder copySelectedRowText(final TableView<T> table, final Set<String> excludedHeaders) {
        final T row = table.getSelectionModel().getSelectedItem();
        if (row == null) {
            return new StringBuilder();
        }
        return rowText(table, excludedHeaders, row);
    }

    /**
     * rowText already ends each column with a newline, so the extra one leaves a blank line
     * between rows. For example: "Name: a\nAge: 1\n\nName: b\nAge: 2\n\n".
     */
    public static <T> StringBuilder copyAllRowsText(final TableView<T> table, final Set<String> excludedHeaders) {
        final ObservableList<T> rows = table.getItems();
        if (rows == null || rows.isEmpty()) {
            return new StringBuilder();
        }
        final StringBuilder out = new StringBuilder();
        for (final T row : rows) {
            out.append(rowText(table, excludedHeaders, row)).append("\n");
        }
        return out;
    }

    private static <T> StringBuilder rowText(final TableView<T> table, final Set<String> excludedHeaders, final T row) {
        final StringBuilder sb = new StringBuilder();

        for (final TableColumn<T, ?> col : table.getColumns()) {
            final var columnTitle = columnTitle(col);
            // The exclusion is a case-insensitive substring match, so excluding "id" also drops a
            // "Width" column.
            if (columnTitle == null || excludedHeaders.stream().noneMatch(it -> columnTitle.toLowerCase().contains(it.toLowerCase()))) {
                // getCellData goes through the column's cell value factory, so this is the
                // underlying value rather than the rendered cell text.
                final Object cellValue = col.getCellData(row);
                sb.append(columnTitle).append(": ").append(cellValue).append("\n");
            }
        }
        return sb;
    }

    /**
     * Walks up the parent chain and returns null if no TableCell encloses the node.
     */
    public static TableCell<?, ?> findTableCell(Node node) {
        while (node != null && !(node instanceof TableCell)) {
            node = node.getParent();
        }
        return (TableCell<?, ?>) node;
    }

    private static <T> String columnTitle(final TableColumn<T, ?> col) {
        String t = col.getText();
        if (t == null || Strings.isNullOrEmpty(t)) {
            t = nodeText(col.getGraphic());
        }
        return t;
    }

    /**
     * Follows getField through nested InfoFieldBase wrappers until it reaches a Text or a Labeled.
     * Any other node, or empty text, yields "<unknown>".
     */
    private static <T> String nodeText(final Node node) {
        Node n = node;
        String text = "";
        while (n != null) {
            if (n instanceof InfoFieldBase) {
                n = ((InfoFieldBase) n).getField();
            } else {
                if (n instanceof Text) {
                    text = ((Text) n).getText();
                } else if (n instanceof Labeled) {
                    text = ((Labeled) n).getText();
                }
                break;
            }
        }
        return Strings.isNullOrEmpty(text) ? "<unknown>" : text;
    }

    public static <T> TableColumn<T, T> createActionColumn(
            final String tooltipText,
            final IconSpec icon,
            final BiConsumer<T, TableView<T>> action,
            final Function<T, Boolean> disableFunc,
            final double minWidth,
            final double maxWidth) {
        final TableColumn<T, T> column = new TableColumn<>();
        column.setResizable(false);
        column.setSortable(false);

        // The cell value is the row item itself, so the graphic function below receives the row
        // item.
        column.setCellValueFactory(item -> new ReadOnlyObjectWrapper<>(item.getValue()));

        column.minWidthProperty().set(minWidth);
        column.maxWidthProperty().set(maxWidth);

        column.setCellFactory(new TableCellFactory<T, T>()
                .withGraphic(it -> {
                    final Button actionButton = icon.createSmallButton();
                    Tooltip.install(actionButton, new Tooltip(tooltipText));

                    actionButton.setOnAction(ev -> {
                        final Node node = actionButton;
                        // The action receives the table that owns the cell holding this button.
                        final TableView<T> tableView = (TableView<T>) findTableCell(node).getTableView();
                        action.accept(it, tableView);
                    });

                    if (disableFunc != null) {
                        actionButton.setDisable(disableFunc.apply(it));
                    }
                    return actionButton;
                })
        );

        return column;
    }

    public static void setCompactMode(final CtTableView dataTable, final Boolean v) {
        // Adds or removes the "ct-table-compact" class to match the flag.
        if (v) {
            NodeStyles.addStyleClass(dataTable, "ct-table-compact");
        } else {
            NodeStyles.removeStyleClass(dataTable, "ct-table-compact");
        }
    }
}
