/*
 * Base for a cluster properties tab that is its own content node, a VBox, and delegates setup and
 * validation to a section view model of type T. A subclass must assign viewModel before setValues
 * or validateSettings are called, since both dereference it.
 */
package com.brabevex.kafkio.gui.cluster.properties;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

public abstract class AbstractClusterPropertiesTabView<T extends ClusterPropertiesSection>
        extends VBox implements ClusterPropertiesTab
{

    @Inject
    protected DialogService dialogService;

    protected ClusterContext clusterContext;

    protected T viewModel;

    @Override
    public Node getBuilder() {
        return this;
    }

    @Override
    public void setValues() {
        viewModel.setUp();
    }

    public void storeSettings() {
    }

    @Override
    public boolean validateSettings() {
        // A tab counts as valid exactly when its section view model reports that it is enabled.
        return viewModel.isEnabled();
    }
}
