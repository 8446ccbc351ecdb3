/*
 * Shows a connector's tasks as a filterable table built on FilterableTablePaneBase, which calls
 * back into the overrides here for search text, columns, row menus, the placeholder and data
 * loading. Columns come from TaskColumnFactory, and each row's context menu offers a restart
 * action for that task. Reloading goes through the shared RefreshTask, which both loadData and the
 * auto-refresh check box are given, and loadData skips it while the cluster is not active.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table;

import com.brabevex.common.javafx.gui.controls.AutoRefreshCheckBox;
import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.FilterableTablePaneBase;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.connectactions.RestartTaskAction;
import ct.connecttasks.RefreshTask;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class ConnectorTasksTableView extends FilterableTablePaneBase<ConnectorTaskRow> {

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final RefreshTask tasksProvider;
    private final AutoRefreshCheckBox<List<TaskDTO>> autoRefreshBox;

    public ConnectorTasksTableView(AppContext appContext,
                                   ObservableList<ConnectorTaskRow> source,
                                   ClusterContext clusterContext,
                                   RefreshTask tasksProvider
    ) {
        super(source, appContext.getSettings().getViewSettings().getTableSettings());
        this.appContext = appContext;
        this.tasksProvider = tasksProvider;
        this.clusterContext = clusterContext;
        // Offers the listed refresh intervals and is handed the application executor and the same
        // tasksProvider that loadData refreshes.
        autoRefreshBox = new AutoRefreshCheckBox<>(List.of(5, 10, 20, 30, 60), appContext.getExecutor(), tasksProvider, false);
        // Called last so that overrides such as configureTable and getExtraNodes, which read
        // appContext, clusterContext and autoRefreshBox, find them assigned if the base
        // initialization invokes them.
        super.initialize();
    }

    @Override
    protected String getSearchText(ConnectorTaskRow row) {
        // Filtering matches against the row's own search key rather than against individual column
        // values.
        return row.searchKey();
    }

    @Override
    protected void configureTable(final TableView<ConnectorTaskRow> tableView) {
        TaskColumnFactory columnFactory = new TaskColumnFactory(appContext, this.clusterContext);
        tableView.getColumns().addAll(columnFactory.createColumns(tableView));
    }

    @Override
    protected ContextMenu createRowContextMenu(TableView<ConnectorTaskRow> table, ContextMenuEvent event, ConnectorTaskRow row) {
        // No row under the pointer means no context menu at all.
        if (row == null) {
            return null;
        } else {
            ContextMenu menu = new ContextMenu();
            SummaryHelper summaryHelper = new SummaryHelper(AppIcons.getInstance());
            // The restart action is bound to this row's connector cluster name, connector name and
            // task id, so each menu restarts only the clicked task.
            menu.getItems().addAll(
                    // Restart task action
                    summaryHelper.createMenuItem("restartTaskMenuItem", MenuAction.CONNECTOR_RESTART_TASK,
                            new RestartTaskAction(
                                    this,
                                    appContext, this.clusterContext, row.getConnector().getClusterName(), row.getConnector().getName(), row.getTask().getId().getTask())
                    )
            );
            // The two copy entries are appended after the restart item, once the menu has been
            // populated from the event.
            menu.getStyleClass().add("context-menu");
            ContextMenuHelper.populateFromEvent(menu, event);
            ContextMenuHelper.addTableFullCopyItem(table, menu, "Copy Summary");
            ContextMenuHelper.addTableCopyItem(table, menu, "Copy All Summaries");
            return menu;
        }
    }

    @Override
    protected Node createPlaceholder() {
        return new Label("No tasks to display...");
    }

    @Override
    protected void loadData() {
        // Reads the cluster's active flag from the shared cluster data; while the cluster is
        // inactive nothing is refreshed and the table keeps its current rows.
        boolean isActive = appContext.getClusterData().getClusterState(clusterContext).activeProperty().get();
        if (isActive) {
            this.tasksProvider.refresh();
        }
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getSearchPromptText() {
        return Localizer.translate("Filter tasks...");
    }

    @Override
    protected String getResultsLabel() {
        return "Tasks";
    }

    @Override
    protected boolean isRowActionEnabled() {
        return true;
    }

    @Override
    protected List<Node> getExtraNodes() {
        return List.of(this.autoRefreshBox);
    }
}
