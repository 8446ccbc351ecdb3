package ct.config;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * How tables and fields show: whether info icons explain columns and cards, and whether tables
 * are compact. The tables read the compact flag under several names.
 */
public class ColumnTypeConfig {

    private final BooleanProperty showInfo = new SimpleBooleanProperty(true);
    private final BooleanProperty compactTables = new SimpleBooleanProperty(false);

    public BooleanProperty showInfoProperty() {
        return showInfo;
    }

    public BooleanProperty showInfoIconsProperty() {
        return showInfo;
    }

    public BooleanProperty compactTablesProperty() {
        return compactTables;
    }

    public BooleanProperty getTableOptions() {
        return compactTables;
    }

    public BooleanProperty getTableSettings() {
        return compactTables;
    }

    public BooleanProperty getColumnLayout() {
        return compactTables;
    }
}
