package ct.config;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Display settings of the tables: whether they show compact rows.
 */
public class ColumnTypeConfig {

    private final BooleanProperty compactTables = new SimpleBooleanProperty(false);

    public BooleanProperty getTableSettings() {
        return compactTables;
    }

    public BooleanProperty getTableOptions() {
        return compactTables;
    }

    public BooleanProperty getOptions() {
        return compactTables;
    }
}
