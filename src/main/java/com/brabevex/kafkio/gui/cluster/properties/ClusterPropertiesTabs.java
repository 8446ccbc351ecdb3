package com.brabevex.kafkio.gui.cluster.properties;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Coordinates the dialog's tabs: loading values, combined validity, confirming edits and testing
 * connections.
 */
@Slf4j
public class ClusterPropertiesTabs
{

    @Getter
    private final List<ClusterPropertiesTab> tabs;
    private final AppContext host;
    private final CompositeValidator validator = new CompositeValidator();
    private final ClusterContext clusterContext;

    /**
     * Instantiate controller with tabs
     *
     * @param clusterContext cluster config
     * @param tabs           tabs
     * @param host           host
     */
    public ClusterPropertiesTabs(ClusterContext clusterContext, List<ClusterPropertiesTab> tabs, AppContext host)
    {
        this.tabs = tabs;
        this.clusterContext = clusterContext;
        this.host = host;
    }

    /**
     * Set values in the ModelView
     */
    public final void setAllValues()
    {
        tabs.forEach(ClusterPropertiesTab::setValues);
    }

    /**
     * Retrieve one BooleanProperty for validity of tabs
     *
     * @param tabTypes types of tabs
     * @return BooleanProperty
     */
    public final BooleanProperty validProperty(final Class<?>... tabTypes)
    {
        SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty();

        var valids = tabs.stream()
                .filter(e -> {
                    for (var tt : tabTypes)
                    {
                        if (e.getClass().equals(tt))
                        {
                            return true;
                        }
                    }
                    return false;
                })
                .toList()
                .stream()
                .map(e -> e.validator()
                        .validProperty())
                .toList();

        BooleanProperty combinedProperty = new SimpleBooleanProperty();
        // The binding depends on every selected tab's valid property, so it recomputes whenever
        // any of them changes.
        combinedProperty.bind(
                Bindings.createBooleanBinding(
                        () -> valids.stream()
                                .allMatch(ObservableBooleanValue::get),
                        valids.toArray(new ReadOnlyBooleanProperty[0])
                )
        );

        simpleBooleanProperty.bind(combinedProperty);

        return simpleBooleanProperty;
    }


    /**
     * Stores the values in the parameter of the method based on the button passed in (only 'OK' is useful).
     *
     * @param buttonType {@code ButtonType} passed from dialog field
     */
    public final ClusterContext confirm(ButtonType buttonType)
    {
        boolean isHit = buttonType.getButtonData().getTypeCode().equals(ButtonType.OK.getButtonData().getTypeCode());

        if (!isHit)
        {
            return null;
        }

        // allMatch stops at the first invalid tab, so validateSettings is not called on the tabs
        // after it.
        boolean valid = tabs.stream()
                .allMatch(ClusterPropertiesTab::validateSettings);

        if (valid)
        {
            // Every tab has passed validation before any tab writes, so an invalid tab leaves the
            // stored properties untouched.
            tabs.forEach(tab -> tab.populateWithSettings(clusterContext.getClusterProperties()));
            return clusterContext;
        }

        return null;
    }

    /**
     * test the basic admin connection
     *
     * @param anchor anchor
     */
    public final void testAdminConnections(Region anchor)
    {
        // The context is rebuilt each time the test runs, so it reflects the tab contents at that
        // moment.
        ConnectionTester.testConnections(host, anchor, e -> e.testAdminConnection(createContextFromTabs()));
    }

    /**
     * test connection to schema registry
     *
     * @param anchor anchor
     */
    public final void testSchemaRegistryConnections(Region anchor)
    {
        ConnectionTester.testConnections(host, anchor, e -> e.testSchemaRegistryConnection(createContextFromTabs()));
    }

    /**
     * test connection to Kafka Connect
     *
     * @param anchor anchor
     */
    public final void testConnectConnections(Region anchor)
    {
        ConnectionTester.testConnections(host, anchor, e -> e.testConnectConnection(createContextFromTabs()));
    }

    /**
     * test connection to KSQL
     *
     * @param anchor anchor
     */
    public final void testKsqldbConnections(Region anchor)
    {
        ConnectionTester.testConnections(host, anchor, e -> e.testKsqlConnection(createContextFromTabs()));
    }


    /**
     * Builds a separate context from the current tab contents. Connection tests can then use
     * unsaved edits without changing the stored cluster properties.
     */
    private ClusterContext createContextFromTabs()
    {
        ClusterProperties clusterProperties = new ClusterProperties();

        tabs.forEach(tab -> tab.populateWithSettings(clusterProperties));

        ClusterContext newContext = new ClusterContext();

        newContext.setClusterProperties(clusterProperties);

        return newContext;
    }
}
