package ct.settings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * How tables and forms look: compact tables, and the info pop-overs next to fields and column
 * headers.
 */
public class ViewPreferences {

    private final BooleanProperty compactTables = new SimpleBooleanProperty(this, "compactTables", false);
    private final BooleanProperty showInfoPopovers = new SimpleBooleanProperty(this, "showInfoPopovers", true);

    public BooleanProperty isCompactTables() {
        return compactTables;
    }

    /**
     * The table preferences: the compact-tables flag is isCompact().
     */
    public ViewPreferences table() {
        return this;
    }

    public BooleanProperty isCompact() {
        return compactTables;
    }

    public BooleanProperty getTablePreferences() {
        return compactTables;
    }

    public BooleanProperty isShowInfoPopovers() {
        return showInfoPopovers;
    }

    public BooleanProperty showInfoProperty() {
        return showInfoPopovers;
    }
}
