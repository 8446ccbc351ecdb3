package com.brabevex.kafkio.gui.preferences;

import java.util.Collections;
import java.util.List;

/**
 * Settings logic for one preference tab. By default every input is valid and no restart warnings
 * are reported.
 */
public interface PreferenceTabModel {

    // Load current settings into the controls
    void setValues();

    // Store settings
    void storeSettings();

    // Validate settings
    default boolean validateSettings() {
        return true;
    }

    // Default to empty list
    default List<String> getRestartWarnings() {
        return Collections.emptyList();
    }

}
