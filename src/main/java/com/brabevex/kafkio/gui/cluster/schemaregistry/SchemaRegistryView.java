/*
 * Builds the Schema Registry panel of one cluster: a table of subjects above a tab pane showing
 * the versions of the selected subject, with a toolbar to refresh and create schemas. The shared
 * SchemaRegistryModel holds the per-cluster subjects, selected subject and versions lists. The
 * table reads the subjects. Choosing a row writes the model's selected subject and, when it
 * differs from the last one, starts a SchemaRefreshTask that reloads the versions the tab shows.
 * One full refresh runs at construction when a registry is configured, and the toolbar can start
 * more. Closing the view clears the model's data for this cluster.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.schemaregistry.table.SchemasTable;
import com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.AllSchemaVersionsTabView;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.MenuAction;
import ct.schemaregistry.SchemaRegistryClient;
import ct.tasks.SchemaEditTask;
import ct.tasks.SchemaRefreshTask;

import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * The Schema Registry section of a cluster: its subjects (latest version of each) above, all
 * versions of the selected subject below.
 */
public class SchemaRegistryView extends BorderPane implements Cleanable {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final SchemaRegistryModel model;
    private final SchemasTable table;

    public SchemaRegistryView(AppContext context, ClusterContext clusterContext) {
        this.context = context;
        this.clusterContext = clusterContext;
        this.model = context.getSchemaRegistryModel();
        getStyleClass().add("schema-registry-view");

        // The subjects list is wrapped in a SortedList, so the table can sort its rows without
        // reordering the model's list.
        table = new SchemasTable(new SortedList<>(model.getSubjects(clusterContext)), context, clusterContext,
                AppIcons.getTableSettings());
        table.setId("schemasTable");
        // A null selection is ignored, so clearing the table's selection keeps the model's
        // selected subject and the versions shown.
        table.getSelectionModel().selectedItemProperty().addListener((observable, old, subject) -> {
            if (subject == null) {
                return;
            }
            // Subjects are compared by name. No earlier selection counts as a different one
            // (orElse(true)), so the first click always loads versions.
            boolean other = model.getSelectedSubject(clusterContext).get()
                    .map(s -> !s.getSubject().equals(subject.getSubject())).orElse(true);
            // The model is updated even for the same subject, so it holds the newest row object.
            // Only the reload is skipped, which avoids a second versions fetch when the same
            // subject is picked again.
            model.getSelectedSubject(clusterContext).select(subject);
            if (other) {
                new SchemaRefreshTask(this, context, clusterContext).reloadVersions();
            }
        });

        TabPane tabs = new TabPane(new Tab(Localizer.translate("All Versions"),
                new AllSchemaVersionsTabView(clusterContext, model.getVersions(clusterContext))));
        tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        SplitPane split = new SplitPane(table, tabs);
        split.setOrientation(Orientation.VERTICAL);
        split.setDividerPositions(0.5);
        setCenter(split);
        setTop(toolbar());
        // Without a configured registry no initial refresh is started; the toolbar's status label
        // explains why the table is empty.
        if (SchemaRegistryClient.isConfigured(clusterContext)) {
            new SchemaRefreshTask(this, context, clusterContext).execute();
        }
    }

    private HBox toolbar() {
        Label title = new Label(Localizer.translate("Schema Registry"));
        title.getStyleClass().add("section-header");
        Button refresh = new Button(Localizer.translate("Refresh All"));
        refresh.setId("refreshSchemas");
        MenuAction.REFRESH.getIcon().ifPresent(icon -> refresh.setGraphic(icon.getGraphicNode()));
        refresh.setOnAction(event -> new SchemaRefreshTask(this, context, clusterContext).execute());
        Button create = new Button(MenuAction.SCHEMA_CREATE.getText());
        create.setId("createSchema");
        MenuAction.SCHEMA_CREATE.getIcon().ifPresent(icon -> create.setGraphic(icon.getGraphicNode()));
        create.setOnAction(event -> new SchemaEditTask(table, context, clusterContext, false).execute());
        // The status text is empty when a registry is configured, so the label then takes no
        // visible room.
        Label status = new Label(SchemaRegistryClient.isConfigured(clusterContext) ? ""
                : Localizer.translate("No Schema Registry is configured for this cluster."));
        // Title and buttons keep their preferred width when the toolbar narrows, so only the
        // status label can be squeezed.
        for (Region fixed : new Region[] {title, refresh, create}) {
            fixed.setMinWidth(Region.USE_PREF_SIZE);
        }
        HBox box = new HBox(8, title, refresh, create, status);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setPadding(new Insets(4, 6, 4, 6));
        return box;
    }

    @Override
    public void cleanupToClose() {
        // Model data for this cluster is dropped when the view closes; the model is shared through
        // AppContext, so it would otherwise outlive the view.
        model.clear(clusterContext);
    }
}
