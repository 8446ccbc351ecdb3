package com.brabevex.kafkio.gui.cluster.properties;

import com.brabevex.kafkio.model.cluster.ClusterProperties;

import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import javafx.scene.Node;

/**
 * One tab of the cluster properties dialog. Callers call populateWithSettings on every tab in turn
 * with the same object, and together the tabs build one complete configuration.
 */
public interface ClusterPropertiesTab {
    /**
     * get GUI for tab view
     *
     * @return GUI
     */
    Node getBuilder();

    /**
     * get name of tab
     *
     * @return name of tab
     */
    String getTabName();

    /**
     * get validator
     *
     * @return validator
     */
    ValidationStatus validator();

    /**
     * Set values on this view
     */
    void setValues();


    /**
     * Populate the given properties with the settings of this tab
     *
     * @param clusterProperties properties
     * @return properties
     */
    ClusterProperties populateWithSettings(ClusterProperties clusterProperties);

    /**
     * Validate the settings for the tab
     *
     * @return status
     */
    boolean validateSettings();

}
