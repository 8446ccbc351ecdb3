package com.brabevex.kafkio.gui.preferences;

import java.util.List;

import javafx.scene.Node;

/**
 * One settings page. getBuilder returns the root node that is shown and scanned by the search
 * filter.
 */
public interface PreferenceTab {

    Node getBuilder();

    String getTabName();

    // Load current settings into the controls
    void setValues();

    // Store settings
    void storeSettings();

    // Validate settings
    boolean validateSettings();

    // Warnings to show when a restart is required
    List<String> getRestartWarnings();

}
