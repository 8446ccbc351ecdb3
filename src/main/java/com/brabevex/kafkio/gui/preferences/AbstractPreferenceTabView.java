/*
 * Base class for preference tabs whose own VBox is the tab content. It returns itself as the
 * builder and passes loading, storing, validation and restart warnings to a model chosen by the
 * subclass. Task, dialog and settings services are injected into its protected fields.
 */
package com.brabevex.kafkio.gui.preferences;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.util.TaskRunner;

import ct.settings.AppSettings;

import jakarta.inject.Inject;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

public abstract class AbstractPreferenceTabView<T extends PreferenceTabModel> extends VBox implements PreferenceTab {

    @Inject protected TaskRunner utils;
    @Inject protected DialogService dialogService;
    @Inject protected AppSettings settingsStore;

    /**
     * The subclass must assign this before any of the delegating methods runs, because each of
     * them calls it directly.
     */
    protected T model;

    @Override
    public Node getBuilder() {
        return this;
    }

    // Load current settings into the controls
    @Override
    public void setValues() {
        model.setValues();
    }

    // Store settings
    @Override
    public void storeSettings() {
        model.storeSettings();
    }

    // Validate settings
    @Override
    public boolean validateSettings() {
        return model.validateSettings();
    }

    // Default to empty list
    @Override
    public List<String> getRestartWarnings() {
        return model.getRestartWarnings();
    }

}
