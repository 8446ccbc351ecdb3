/*
 * Shows the Kafka Connect section for one cluster: a table of connectors over the model's
 * per-cluster connector list, and config and tasks tabs for the selected connector below it.
 * Selecting a row pushes the connector into the model's selected-connector holder, and a
 * subscription forwards it to RefreshTask, which fills the task rows that the tasks table shows.
 * The constructor marks the cluster state active and loads the connectors at once through
 * refreshAll, which runs the listing as a background task and writes either a live count or an
 * error into the status label. cleanupToClose undoes the constructor's setup and must run when the
 * view is closed: it stops the forwarding, clears the active flag and clears the model's data for
 * this cluster.
 */
package com.brabevex.kafkio.gui.cluster.connect;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.gui.cluster.connect.tabs.config.ConnectorConfigTabView;
import com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table.ConnectorTaskRow;
import com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table.ConnectorTasksTableView;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.EditConnectorCommand;
import ct.connecttasks.RefreshTask;
import ct.menu.MenuAction;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Subscription;

/**
 * The Kafka Connect section of a cluster: the connectors of its Connect clusters above, the
 * selected connector's config and tasks below.
 */
public class ConnectView extends BorderPane implements Cleanable {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final ConnectModel model;
    private final Label status = new Label();
    private final ConnectorsTable table;
    private final Subscription selection;

    public ConnectView(AppContext context, ClusterContext clusterContext) {
        this.context = context;
        this.clusterContext = clusterContext;
        // The model is shared through the context, and its connector list and selected connector
        // are looked up per clusterContext.
        this.model = context.getConnectModel();
        getStyleClass().add("connect-view");
        // This flag is set to true here and set back to false only in cleanupToClose, so the two
        // calls must stay paired.
        context.getClusterData().getClusterState(clusterContext).activeProperty().set(true);

        ObservableList<ConnectorDTO> connectors = model.getConnectors(clusterContext);
        // The table gets a sorted view that follows the model list, so a later setAll in
        // refreshAll shows up in the table without rebuilding it.
        table = new ConnectorsTable(new SortedList<>(connectors), context, clusterContext);
        table.setId("connectorsTable");
        table.getSelectionModel().selectedItemProperty()
                .addListener((observable, old, connector) -> {
                    // A cleared selection is ignored, so the model keeps the connector that was
                    // selected last.
                    if (connector != null) {
                        model.getSelectedConnector(clusterContext).select(connector);
                    }
                });

        // The row list starts empty and is shared: RefreshTask fills it and the tasks table
        // displays it.
        ObservableList<ConnectorTaskRow> taskRows = FXCollections.observableArrayList();
        RefreshTask refreshTask = new RefreshTask(this, context, clusterContext, taskRows);
        ConnectorTasksTableView tasks = new ConnectorTasksTableView(context, taskRows, clusterContext, refreshTask);
        // The returned Subscription is kept so that cleanupToClose can stop forwarding selections
        // to the refresh task.
        selection = model.getSelectedConnector(clusterContext).subscribe(refreshTask::setConnector);

        TabPane tabs = new TabPane(
                new Tab(Localizer.translate("Config"), new ConnectorConfigTabView(clusterContext, context)),
                new Tab(Localizer.translate("Tasks"), tasks));
        tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        SplitPane split = new SplitPane(table, tabs);
        split.setOrientation(Orientation.VERTICAL);
        // The divider at 0.55 gives the connectors table a little over half of the height.
        split.setDividerPositions(0.55);
        setCenter(split);
        setTop(toolbar());
        refreshAll();
    }

    private HBox toolbar() {
        Label title = new Label(Localizer.translate("Kafka Connect"));
        title.getStyleClass().add("section-header");
        Button refresh = new Button(Localizer.translate("Refresh All"));
        refresh.setId("refreshConnectors");
        MenuAction.REFRESH.getIcon().ifPresent(icon -> refresh.setGraphic(icon.getGraphicNode()));
        refresh.setOnAction(event -> refreshAll());
        Button create = new Button(MenuAction.CONNECTOR_CREATE.getText());
        create.setId("createConnector");
        MenuAction.CONNECTOR_CREATE.getIcon().ifPresent(icon -> create.setGraphic(icon.getGraphicNode()));
        create.setOnAction(event -> new EditConnectorCommand(table, context, clusterContext,
                EditConnectorCommand.Mode.CREATE).execute());
        status.setId("connectStatus");
        status.getStyleClass().add("status-label");
        // The title and buttons keep their preferred widths, so only the status label shrinks when
        // space runs out. Its tooltip is bound to its text, so a cut-off message can still be read
        // in full.
        for (Region fixed : new Region[] {title, refresh, create}) {
            fixed.setMinWidth(Region.USE_PREF_SIZE);
        }
        status.setMinWidth(0);
        status.setTooltip(new Tooltip());
        status.getTooltip().textProperty().bind(status.textProperty());
        HBox box = new HBox(8, title, refresh, create, status);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setPadding(new Insets(4, 6, 4, 6));
        return box;
    }

    /**
     * Reads the connectors of all Connect clusters anew; an error is shown beside the buttons.
     */
    public void refreshAll() {
        // With no Connect cluster configured, no task is started and only the message is shown.
        if (model.getConnectorService().getConnectClusters(clusterContext).isEmpty()) {
            status.setText(Localizer.translate("No Kafka Connect cluster is configured for this cluster."));
            return;
        }
        BackgroundTask<List<ConnectorDTO>> task = BackgroundTask.of(
                () -> model.getConnectorService().listConnectors(clusterContext));
        task.onSuccess(list -> {
            model.getConnectors(clusterContext).setAll(list);
            // The count is a binding and so follows later changes to the list. The translated "%0"
            // placeholder becomes "%d" for asString's format, so three connectors show "3
            // connector(s)".
            status.textProperty().bind(Bindings.size(model.getConnectors(clusterContext))
                    .asString(Localizer.translate("%0 connector(s)").replace("%0", "%d")));
            // This removes the red error style left by an earlier failed load.
            status.setStyle(null);
        });
        task.onError(e -> {
            // The label has to be unbound first, because JavaFX throws when a bound property is
            // set.
            status.textProperty().unbind();
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            status.setText(Localizer.translate("Kafka Connect error: %0", String.valueOf(e.getMessage())));
            status.setStyle("-fx-text-fill: red;");
        });
        context.getTaskRunner().run(this, Localizer.translate("Loading connectors"), task, false);
    }

    @Override
    public void cleanupToClose() {
        // The Subscription created in the constructor is released here.
        selection.unsubscribe();
        context.getClusterData().getClusterState(clusterContext).activeProperty().set(false);
        model.clear(clusterContext);
    }
}
