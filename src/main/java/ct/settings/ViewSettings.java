/*
 * Keeps the compact-tables switch as a JavaFX property for binding. With field and getter
 * detection off, Jackson reads and writes it only through the two private methods named
 * "compactTables", as a plain boolean that defaults to false.
 */
package ct.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * How the views show their content; saved with the application settings.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class ViewSettings {

    private final BooleanProperty compactTables = new SimpleBooleanProperty(false);

    /**
     * Whether the tables show compact rows.
     */
    public BooleanProperty getTableSettings() {
        // The live property; bindings to it follow loaded values, because the JSON setter sets
        // this same object.
        return compactTables;
    }

    @JsonProperty("compactTables")
    private boolean isCompactTables() {
        return compactTables.get();
    }

    @JsonProperty("compactTables")
    private void setCompactTables(boolean compact) {
        compactTables.set(compact);
    }
}
