/*
 * Builds the options for a filterable two-column table listing the process environment variables,
 * one row per variable, with the name under Property and the value under Value. The loader fills
 * the rows, and with sorted(false) they stay in the iteration order of the map that System.getenv
 * returns.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.controls.table.KeyValueRow;
import com.brabevex.common.javafx.gui.controls.table.KeyValueTableOptions;
import com.brabevex.kafkio.gui.AppContext;

import java.util.ArrayList;

import javafx.beans.property.ListProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;

public final class EnvironmentTable {

    final KeyValueTableOptions<KeyValueRow> table;

    public EnvironmentTable(AppContext context) {
        this.table = KeyValueTableOptions.<KeyValueRow>newBuilder()
                .keyColumn(new TableColumn("Property"))
                .valueColumn(new TableColumn("Value"))
                .keyMapper(KeyValueRow::getKey)
                .valueMapper(KeyValueRow::getValue)
                .filterPrompt("Filter properties...")
                .placeholder(new Label("No properties..."))
                .sorted(false)
                .tableSettings(context.getSettings().getViewSettings().getTableSettings())
                .loader((ListProperty<KeyValueRow> property) -> {
                    var env = System.getenv();
                    var rows = new ArrayList<KeyValueRow>();
                    env.forEach((k, v) -> rows.add(new KeyValueRow(k, v)));
                    // Each load reads the environment again, and setAll replaces the whole list in
                    // one change, so reloading shows current values and never appends duplicate
                    // rows.
                    property.setAll(rows);
                }).build();
    }
}
