/*
 * Shows a sorted list of Kafka Connect connectors in a single-selection table and gives each row
 * that holds a connector a context menu of connector commands. The constructor stores both
 * contexts and the list before configure runs, because the column factory and the menu builder
 * both read them. Columns come from one spec per ConnectorColumn value. Sorting is done by the
 * SortedList, whose comparator follows the table's, and each menu command is built with this table
 * and both contexts.
 */
package com.brabevex.kafkio.gui.cluster.connect.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableRowFactory;
import ct.commands.DeleteConnectorCommand;
import ct.commands.EditConnectorCommand;
import ct.commands.PauseConnectorCommand;
import ct.commands.RefreshConnectorCommand;
import ct.commands.ResetConnectorOffsetsCommand;
import ct.commands.RestartConnectorCommand;
import ct.commands.RestartConnectorTasksCommand;
import ct.commands.StartConnectorCommand;
import ct.commands.StopConnectorCommand;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;

import java.util.Arrays;

import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;

public class ConnectorsTable extends CtTableView<ConnectorDTO> {
    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    private final SortedList<ConnectorDTO> connectors;

    public ConnectorsTable(SortedList<ConnectorDTO> connectors, AppContext guiContext, ClusterContext clusterContext) {
        // The options passed to the superclass take the compact-table setting from the
        // application's table view settings.
        super(CtTableView.ObservableOptions.newBuilder()
                .showCompactTables(guiContext.getSettings()
                        .getViewSettings()
                        .getTableSettings())
                .build());

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.connectors = connectors;
        // Must stay after the assignments above: configure reads guiContext, clusterContext and
        // connectors, which are null until then.
        configure();
    }

    private void configure() {
        var selectionModel = this.getSelectionModel();

        // Column creation is delegated to ConnectorColumnFactory, which gets both contexts and the
        // connector service from the connect model.
        var connectorsColumns = new ConnectorColumnFactory(guiContext, clusterContext, guiContext.getConnectModel().getConnectorService());

        // Builds one column per ConnectorColumn enum value, in declaration order, each made by the
        // factory with this table passed in. The explicit type witness lets the list be added to
        // getColumns.
        var columns = Arrays.stream(ConnectorColumnSpec.ConnectorColumn.values())
                .map(connectorCol -> new ConnectorColumnSpec(connectorCol))
                .<javafx.scene.control.TableColumn<ConnectorDTO, ?>>map(spec -> connectorsColumns.createColumn(spec, this))
                .toList();

        getColumns().addAll(columns);
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // Clearing the sort order before the binding means no column sorts the rows until the user
        // picks one.
        getSortOrder().clear();
        // Binding the list's comparator to the table's makes header clicks re-sort the SortedList
        // itself, which setItems below then displays.
        connectors.comparatorProperty().bind(this.comparatorProperty());
        selectionModel.setSelectionMode(SelectionMode.SINGLE);
        setItems(connectors);
        setPlaceholder(new Label("No connectors to display..."));

        TableRowFactory<ConnectorDTO> rowFactory = new TableRowFactory<>();
        // The row factory is given buildContextMenu, which receives the triggering event and the
        // row's connector.
        this.setRowFactory(rowFactory.setContextMenuFactory(this::buildContextMenu));
    }

    private ContextMenu buildContextMenu(ContextMenuEvent e, ConnectorDTO connector) {
        // A null item, as on empty rows below the last connector, gets null instead of a menu.
        if (connector == null) {
            return null;
        }
        ContextMenu menu = new ContextMenu();

        var helper = new SummaryHelper(AppIcons.resources());
        // Separators split the items into groups: refresh; edit and duplicate, which are both
        // EditConnectorCommand with a different Mode and the same icon key; start, pause and stop;
        // restart plus the two task restarts, where the boolean is false for the all-tasks action
        // and true for the failed-tasks action; reset offsets; and delete.
        menu.getItems()
                .addAll(
                        helper.createItem("connectorRefresh", MenuAction.REFRESH,
                                new RefreshConnectorCommand(this, guiContext, clusterContext)),
                        new SeparatorMenuItem(),
                        helper.createItem("connectorEditBtn", MenuAction.CONNECTOR_EDIT,
                                new EditConnectorCommand(this, guiContext, clusterContext,
                                EditConnectorCommand.Mode.UPDATE)),
                        helper.createItem("connectorEditBtn", MenuAction.CONNECTOR_DUPLICATE,
                                new EditConnectorCommand(this, guiContext, clusterContext,
                                EditConnectorCommand.Mode.DUPLICATE)),
                        new SeparatorMenuItem(),
                        helper.createItem("startConnectorBtn", MenuAction.CONNECTOR_START,
                                new StartConnectorCommand(this, guiContext, clusterContext)),
                        helper.createItem("pauseConnectorBtn", MenuAction.CONNECTOR_PAUSE,
                                new PauseConnectorCommand(this, guiContext, clusterContext)),
                        helper.createItem("stopConnectorBtn", MenuAction.CONNECTOR_STOP,
                                new StopConnectorCommand(this, guiContext, clusterContext)),
                        new SeparatorMenuItem(),
                        helper.createItem("restartConnectorBtn", MenuAction.CONNECTOR_RESTART,
                                new RestartConnectorCommand(this, guiContext, clusterContext)),
                        helper.createItem("restartAllTasksBtn", MenuAction.CONNECTOR_RESTART_ALL_TASKS,
                                new RestartConnectorTasksCommand(this, guiContext, clusterContext, false)),
                        helper.createItem("restartFailedTasksBtn", MenuAction.CONNECTOR_RESTART_FAILED_TASKS,
                                new RestartConnectorTasksCommand(this, guiContext, clusterContext, true)),
                        new SeparatorMenuItem(),
                        helper.createItem("resetOffsetsConnectorBtn", MenuAction.CONNECTOR_RESET_OFFSETS,
                                new ResetConnectorOffsetsCommand(this, guiContext, clusterContext)),
                        new SeparatorMenuItem(),
                        helper.createItem("connectorDeleteBtn", MenuAction.CONNECTOR_DELETE,
                                new DeleteConnectorCommand(this, guiContext, clusterContext))
                );

        menu.getStyleClass().add("context-menu");

        // The helper calls run only after the command items exist. They get the finished menu, the
        // triggering event and this table, and the two copy items are labelled for one summary and
        // for all summaries.
        ContextMenuHelper.populateFromEvent(menu, e);
        ContextMenuHelper.addTableFullCopyItem(this, menu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, menu, "Copy All Summaries");
        return menu;
    }

}
