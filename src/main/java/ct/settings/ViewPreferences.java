/*
 * Holds the property objects it was built with, so a change through any accessor reaches the
 * settings that own them. table() returns this, and isCompact and getTablePreferences give the
 * same property, so callers written against either name work.
 */
package ct.settings;

import javafx.beans.property.BooleanProperty;

/**
 * The table and info settings as the topic tables read them: compact tables (the view settings)
 * and the info pop-overs next to fields and column headers (the display settings).
 */
public class ViewPreferences {

    private final BooleanProperty compactTables;
    private final BooleanProperty showInfoPopovers;

    private final DumpPreferences dumpPreferences;

    public ViewPreferences(BooleanProperty compactTables, BooleanProperty showInfoPopovers, DumpPreferences dumpPreferences) {
        this.compactTables = compactTables;
        this.showInfoPopovers = showInfoPopovers;
        this.dumpPreferences = dumpPreferences;
    }

    /**
     * Where topic dumps are saved.
     */
    public DumpPreferences dumpPreferences() {
        // The same DumpPreferences object passed to the constructor, so setting the last dump path
        // through it changes that instance.
        return dumpPreferences;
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
}
