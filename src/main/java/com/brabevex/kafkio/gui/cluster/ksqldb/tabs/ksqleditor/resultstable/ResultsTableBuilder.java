/*
 * Turns a query's execution result, made of column names and rows of JSON nodes, into `JsonRecord`
 * rows and typed table columns, then wraps them in an `UnknownDataStatementResponseTypesTable`.
 * Each column's display is chosen from the JSON node type of that column's cell in the first row.
 * Rows go into the inherited item list, and the inherited `sortedItems` list is handed to the
 * table. `populate` succeeds only once per builder, because a non-null `table` makes every later
 * call return false.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.JsonRecord;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.config.ColumnTypeConfig;
import ct.ksqldb.results.ExecutionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * It may only be used once, eg it should always be rebuilt.
 */
@Slf4j
public class ResultsTableBuilder extends BaseResultsTable<JsonRecord> {

    /**
     * Not read here; passed unchanged to the table so it gets its table settings.
     */
    private final ColumnTypeConfig tableSettings;

    /**
     * Stays null until the first successful `populate`, and its null check is what limits the
     * builder to one use.
     */
    @Getter
    private UnknownDataStatementResponseTypesTable table;

    public ResultsTableBuilder(final ColumnTypeConfig tableSettings) {
        this.tableSettings = tableSettings;
    }

    /**
     * Returns true only when no table exists yet and the result is non-null; otherwise it returns
     * false and changes nothing. After a true return a table always exists, even one with no
     * columns.
     */
    public final boolean populate(final ExecutionResult executionResult) {
        if (!(table == null && executionResult != null)) {
            return false;
        }

        // read the data into cells
        final var items = new ArrayList<JsonRecord>();

        // extract column names
        final List<String> columnNames = executionResult.getColumnNames();
        final List<TableColumn<JsonRecord, ?>> columns = new ArrayList<>();

        if (!columnNames.isEmpty()) {

            // we need to know the data types
            // assume that the first row has all columns and has fixed data types
            final List<List<JsonNode>> rows = executionResult.getRows();
            // Stays empty when there are no rows, so the size check below fails: 3 column names
            // and 0 rows gives 3 != 0, an error is logged, and the table is built with no columns.
            final List<JsonNodeType> columnTypes = new ArrayList<>(columnNames.size());

            // only attempt to find column types if we have results to show
            if (!rows.isEmpty()) {
                final List<JsonNode> firstRow = rows.getFirst();
                for (var i = 0; i < columnNames.size(); i++) {
                    // The first row must have at least as many cells as there are column names. A
                    // JSON null in the first row makes that column NULL-typed, so it renders empty
                    // for every row, even when later rows hold values.
                    columnTypes.add(firstRow.get(i).getNodeType());
                }
            }

            if (columnNames.size() != columnTypes.size()) {
                log.error("Number of column types does not match number of columns in the table");
            } else {
                // populate the data

                for (final List<JsonNode> queryCell : rows) {
                    final var map = new HashMap<String, JsonNode>();
                    // Loops over the row's cells, not the names, so a shorter row just leaves some
                    // keys absent. A row with more cells than names would index past
                    // `columnNames`.
                    for (var i = 0; i < queryCell.size(); i++) {
                        final var node = queryCell.get(i);
                        // Cells are keyed by name, so with duplicate names the later cell
                        // overwrites the earlier one. Both columns then read the same value.
                        map.put(columnNames.get(i), node);
                    }
                    items.add(new JsonRecord(map));
                }

                // build the columns
                for (var i = 0; i < columnTypes.size(); i++) {
                    final var columnType = columnTypes.get(i);
                    final var columnName = columnNames.get(i);

                    switch (columnType) {
                        // These columns ignore the record entirely and always show an empty
                        // string.
                        case NULL, MISSING -> columns.add(createColumn(columnName, features -> new ReadOnlyStringWrapper()));
                        case BINARY, OBJECT, POJO, ARRAY -> {
                            final TableColumn<JsonRecord, String> objectCol = createColumn(columnName, features -> {
                                // Nested values are turned back into JSON text with the inherited
                                // `toJson` before display.
                                final String fieldNode = toJson(features.getValue().getFieldNode(columnName));
                                return new ReadOnlyStringWrapper(fieldNode);
                            });

                            // The cell shows the JSON text inside a text area from
                            // `createTextArea` rather than as plain text, so multi-line structures
                            // stay readable.
                            objectCol.setCellFactory(new TableCellFactory<JsonRecord, String>()
                                    .withGraphic(s -> {
                                        final var textArea = createTextArea();
                                        textArea.setText(s);
                                        return textArea;
                                    }));
                            columns.add(objectCol);
                        }
                        case STRING -> columns.add(createColumn(columnName, features -> {
                            final String fieldString = features.getValue().getFieldText(columnName);
                            return new ReadOnlyStringWrapper(fieldString);
                        }));
                        case NUMBER ->
                                columns.add(createColumn(columnName, features -> ValueFormat.toObservable(features.getValue().getFieldNumber(columnName))));
                        case BOOLEAN ->
                                columns.add(createColumn(columnName, features -> new ReadOnlyStringWrapper(ValueFormat.formatBoolean(features.getValue().getFieldBoolean(columnName)))));
                        default -> log.error("Unsupported column type {}", columnType);
                    }

                }
            }

            // Runs even when the type check failed, in which case the list added is empty.
            getItems().addAll(items);
        }
        // Built whenever the guard passes, including when there are no column names or the types
        // did not match.
        table = new UnknownDataStatementResponseTypesTable(
                sortedItems,
                columns,
                tableSettings
        );

        return true;
    }

}
