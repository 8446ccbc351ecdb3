/*
 * Collects streamed ksqlDB rows as RowRecords numbered in arrival order and builds a table whose
 * columns come from the query header. addRow may be called from any thread: the record gets its
 * number at once and is put into the item list on the FX thread. The "Newest first" box, added to
 * the search bar, decides whether new rows go to the top or the bottom, and is passed to the built
 * table as a boolean binding.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable;

import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.RowRecord;

import ct.config.ColumnTypeConfig;

import io.confluent.ksql.api.client.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;

/**
 * The rows of a query as they stream in, one column per column of the query.
 */
public class DynamicResultsTable extends BaseResultsTable<RowRecord> {

    private final ColumnTypeConfig config;
    private final CheckBox newestFirst = new CheckBox(Localizer.translate("Newest first"));
    /**
     * Numbers rows in arrival order; it is atomic because addRow may run off the FX thread.
     */
    private final AtomicInteger index = new AtomicInteger();

    public DynamicResultsTable(ColumnTypeConfig config) {
        this.config = config;
        searchBar().getChildren().add(newestFirst);
    }

    /**
     * The table for the query's columns.
     */
    public UnknownDataQueryResponseTypesTable build(List<String> columnNames) {
        List<TableColumn<RowRecord, ?>> columns = new ArrayList<>();
        for (int i = 0; i < columnNames.size(); i++) {
            // A copy of i for the lambda, because the loop variable is not effectively final.
            // Column 0 reads value 0 of each row, column 1 reads value 1, and so on.
            int position = i;
            columns.add(createColumn(columnNames.get(i), features -> new ReadOnlyStringWrapper(
                    text(features.getValue().getRow().values().getList().get(position)))));
        }
        // The binding re-evaluates whenever the box is toggled, so the table can follow the
        // current choice.
        return new UnknownDataQueryResponseTypesTable(sortedItems, columns, Bindings.createBooleanBinding(newestFirst::isSelected, newestFirst.selectedProperty()), config);
    }

    /**
     * Adds a row on the FX thread: first when newest rows come first, else last.
     */
    public void addRow(Row row) {
        // The number is taken before the hand-off, so it follows the order of calls rather than
        // the order in which the FX thread runs them.
        RowRecord record = new RowRecord(index.getAndIncrement(), row);
        FxRunner.runOnFxThread(() -> {
            // Toggling the box does not reorder rows already present; it only decides where later
            // rows go.
            if (newestFirst.isSelected()) {
                getItems().addFirst(record);
            } else {
                getItems().add(record);
            }
        });
    }

    /**
     * Null and strings are shown as they are, and numbers and booleans via toString. Anything
     * else, such as lists or maps, becomes compact JSON, so a list of 1 and 2 shows as [1,2].
     */
    private static String text(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return value instanceof Number || value instanceof Boolean ? value.toString() : JSON.valueToTree(value).toString();
    }
}
