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

    // Where the topic dumps are saved (issue 8)

    private final DumpPreferences dumpPreferences = new DumpPreferences();

    public DumpPreferences dumpPreferences() {
        return dumpPreferences;
    }

    /**
     * The file or folder of the last topic dump; the user's documents folder until the first.
     */
    public static class DumpPreferences {
        private java.nio.file.Path lastDumpPath;

        public synchronized java.nio.file.Path lastDumpPath() {
            if (lastDumpPath == null) {
                lastDumpPath = app.desktop.DesktopActions.getUserHome().resolve("Documents");
            }
            return lastDumpPath;
        }

        public synchronized void setLastDumpPath(java.nio.file.Path path) {
            this.lastDumpPath = path;
        }
    }
}
