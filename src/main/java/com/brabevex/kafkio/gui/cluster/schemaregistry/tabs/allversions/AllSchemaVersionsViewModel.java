/*
 * Holds the schema subject entries shown as versions, together with the application and cluster
 * contexts. getVersions returns the same list it was given, so later changes to that list show up
 * in any table built over it.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AllSchemaVersionsViewModel extends GuiPlaceholder {
    private final StringProperty title = new SimpleStringProperty();
    private final AppContext context;
    private final ListProperty<String> stringList = new SimpleListProperty<>();

    private final ObservableList<SchemaSubjectDTO> versions;
    private final ClusterContext clusterContext;

    public AllSchemaVersionsViewModel(final ClusterContext clusterContext,
                                      final AppContext theContext,
                                      final ObservableList<SchemaSubjectDTO> theVersions) {
        // Only the application context is checked: a null one throws NullPointerException here,
        // while a null cluster context or list is stored as given.
        this.context = Objects.requireNonNull(theContext);
        this.clusterContext = clusterContext;
        this.versions = theVersions;
    }

    public final ObservableList<SchemaSubjectDTO> getVersions() {
        return versions;
    }
}
