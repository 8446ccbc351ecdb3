package ct.settings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * How tables and forms show: compact table rows, and the info pop-overs beside fields. The
 * sections reach the same settings under several names.
 */
public class DisplaySettings {

    private final BooleanProperty compactTables;
    private final BooleanProperty showInfo = new SimpleBooleanProperty(true);

    public DisplaySettings(BooleanProperty compactTables) {
        this.compactTables = compactTables;
    }

    public BooleanProperty compactTablesProperty() {
        return compactTables;
    }

    public BooleanProperty getTableSettings() {
        return compactTables;
    }

    public BooleanProperty getTableStyle() {
        return compactTables;
    }

    public BooleanProperty showInfoProperty() {
        return showInfo;
    }
}
