/*
 * Forwards two view switches from ViewPreferences under other names, returning the same property
 * objects so bindings stay live.
 */
package ct.settings;

import javafx.beans.property.BooleanProperty;

/**
 * The view settings under the names the topic consumers table reads them by.
 */
public class SettingsContext {

    private final ViewPreferences preferences;

    public SettingsContext(ViewPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returning itself lets callers written as context.getSettings().compactTables() reach these
     * methods.
     */
    public SettingsContext getSettings() {
        return this;
    }

    public BooleanProperty compactTables() {
        return preferences.isCompact();
    }

    public BooleanProperty showInfoHints() {
        return preferences.isShowInfoPopovers();
    }
}
