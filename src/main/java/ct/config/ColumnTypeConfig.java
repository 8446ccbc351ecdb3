/*
 * Wraps one BooleanProperty for compact table rows. All four getters return that same property, so
 * a listener or binding on any of them sees changes made through the others.
 */
package ct.config;

import javafx.beans.property.BooleanProperty;

/**
 * Display settings of the tables: whether they show compact rows.
 */
public class ColumnTypeConfig {

    private final BooleanProperty compactTables;

    public ColumnTypeConfig(BooleanProperty compactTables) {
        this.compactTables = compactTables;
    }

    public BooleanProperty getTableSettings() {
        return compactTables;
    }

    public BooleanProperty getTableOptions() {
        return compactTables;
    }

    public BooleanProperty getOptions() {
        return compactTables;
    }

    public BooleanProperty getColumnLayout() {
        return compactTables;
    }
}
