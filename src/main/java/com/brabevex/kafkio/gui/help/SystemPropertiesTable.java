/*
 * Builds the options for a filterable, sorted two-column table listing the JVM system properties,
 * one row per property. The loader reads the properties again on each load and replaces the whole
 * list with what it finds.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.controls.table.KeyValueRow;
import com.brabevex.common.javafx.gui.controls.table.KeyValueTableOptions;
import com.brabevex.kafkio.gui.AppContext;

import java.util.ArrayList;

import javafx.beans.property.ListProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;

public final class SystemPropertiesTable {

    final KeyValueTableOptions<KeyValueRow> table;

    public SystemPropertiesTable(AppContext context) {
        this.table = KeyValueTableOptions.<KeyValueRow>newBuilder()
            .keyColumn(new TableColumn("Property"))
            .valueColumn(new TableColumn("Value"))
            .keyMapper(KeyValueRow::getKey)
            .valueMapper(KeyValueRow::getValue)
            .filterPrompt("Filter properties...")
            .placeholder(new Label("No properties..."))
            .tableSettings(context.getSettings().getViewSettings().getTableSettings())
            .sorted(true)
                .loader((ListProperty<KeyValueRow> property) -> {
                    var props = System.getProperties();
                    var rows = new ArrayList<KeyValueRow>();
                    // Properties keys and values are typed Object, so both are converted with
                    // toString to fit the String fields of KeyValueRow.
                    props.forEach((k, v) -> rows.add(new KeyValueRow(k.toString(), v.toString())));
                    // setAll swaps the whole list in one change, so reloading never leaves
                    // duplicate rows.
                    property.setAll(rows);
                }).build();
    }
}
