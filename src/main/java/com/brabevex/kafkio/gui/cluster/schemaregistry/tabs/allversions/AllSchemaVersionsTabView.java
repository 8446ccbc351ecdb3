/*
 * Builds a tab that lists schema versions. The constructor stores the cluster context and the
 * subject list, then loads the FXML layout with this object as root. Initialize wraps that list in
 * a view model and a SortedList and builds a versions table over it. It then places the table,
 * inside an overlay titled "Versions", into the top VBox from the layout.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.table.SchemaVersionsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class AllSchemaVersionsTabView extends BorderPane {
    private final ClusterContext clusterContext;
    private final ObservableList<SchemaSubjectDTO> subjects;
    @FXML
    private VBox topVbox;
    @Getter
    private AllSchemaVersionsViewModel viewModel;

    @Inject
    private AppContext context;

    public AllSchemaVersionsTabView(final ClusterContext clusterContext,
                                    final ObservableList<SchemaSubjectDTO> theSubjects) {
        this.clusterContext = clusterContext;
        this.subjects = theSubjects;

        // Both fields are set before loading because loading calls initialize, which reads them.
        ViewLoader.view(this)
                  .root(this).load();
    }

    @FXML
    private void initialize() {
        this.viewModel = new AllSchemaVersionsViewModel(clusterContext, context, subjects);

        final ObservableList<SchemaSubjectDTO> versions = viewModel.getVersions();
        // The SortedList lets the table sort its rows while the view model's list keeps its own
        // order.
        final SortedList<SchemaSubjectDTO> versionsMapped = new SortedList<>(versions);
        final SchemaVersionsTable tableView = new SchemaVersionsTable(versionsMapped,
                                                                      context,
                                                                      clusterContext,
                                                                      AppIcons.getTableSettings());
        // topVbox is injected from the FXML layout, so it is only usable here, after loading.
        topVbox.getChildren().add(new OverlayTableView(tableView, "Versions"));
    }
}
