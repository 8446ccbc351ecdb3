/*
 * Single-selection table of ksqlDB connectors. It adds one column per ConnectorColumn and displays
 * a sorted, filtered list supplied by the view. The list's comparator is bound to the table's sort
 * state, so clicking a header re-sorts the data. Each row gets a context menu with a delete action
 * and copy items. The delete action uses the shared refreshable list, server name and cluster
 * context held here.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.ConnectorColumnKey.ConnectorColumn;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.actions.DeleteConnectorAction;
import app.property.RefreshableListProperty;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.model.ConnectorInfo;
import ui.cells.TableRowFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

/**
 * Table for displaying ksqlDB connector info.
 *
 */

public class ConnectorInfoTable extends CtTableView<ConnectorInfo> {

    private final AppContext context;
    /**
     * Supplied by the caller; once configure runs, its comparator follows the table's sort order.
     */
    private final SortedList<ConnectorInfo> sortedConnectors;
    private final RefreshableListProperty<ConnectorInfo, Void> connectors;
    private final String ksqlDbName;
    private final ClusterContext clusterContext;

    public ConnectorInfoTable(SortedList<ConnectorInfo> sortedConnectors,
                             AppContext context,
                             String ksqlDbName,
                             RefreshableListProperty<ConnectorInfo, Void> connectors,
                             ClusterContext clusterContext,
                             Node placeHolder) {
        // Table options come from the user's table settings.
        super(ObservableOptions.<ConnectorInfo>newBuilder().withOptions(context.getSettings().getTableSettings().getOptions()).build());
        this.context = context;
        this.ksqlDbName = ksqlDbName;
        this.connectors = connectors;
        this.clusterContext = clusterContext;
        this.sortedConnectors = sortedConnectors;
        configure(placeHolder);
    }

    /**
     * Columns are built in enum declaration order, and a null from the builder skips that column.
     */
    private void configure(Node placeHolder) {
        ObservableList<TableColumn<ConnectorInfo, ?>> cols = getColumns();
        ConnectorTableColumns connectorTableColumns = new ConnectorTableColumns(context.getSettings());
        List<TableColumn<ConnectorInfo, ?>> columns = new ArrayList<>();
        for (ConnectorColumn connectorColumn : ConnectorColumn.values()) {
            TableColumn<ConnectorInfo, ?> col = ConnectorTableColumns.buildColumn(new ConnectorColumnKey(connectorColumn));
            if (col != null) {
                columns.add(col);
            }
        }
        cols.addAll(columns);
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // Starts with no sort order, so rows keep the source order until a header is clicked.
        getSortOrder().clear();

        // Binding the SortedList comparator to the table comparator makes header clicks reorder
        // the backing SortedList rather than the table's items directly.
        sortedConnectors.comparatorProperty().bind(comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedConnectors);
        setPlaceholder(placeHolder);

        // The row factory builds a context menu per row from the event and that row's connector.
        super.setRowFactory(new TableRowFactory<ConnectorInfo>()
                .setContextMenuFactory(this::buildContextMenu));
    }

    /**
     * Returns null for a row with no connector. Otherwise it builds a delete item followed by the
     * entries copied from the event and the two copy items.
     */
    private ContextMenu buildContextMenu(ContextMenuEvent event, ConnectorInfo selectedConnector) {
        ContextMenu contextMenu = new ContextMenu();
        if (selectedConnector == null) {
            return null;
        }

        SummaryHelper helper = new SummaryHelper(AppIcons.getInstance());

        // The delete action receives the live selected-item property, so it acts on whichever row
        // is selected when it fires.
        MenuItem delete = helper.createMenuItem("connectorDeleteBtn", MenuAction.CONNECTOR_DELETE,
                new DeleteConnectorAction(this, context, connectors,
                        clusterContext, ksqlDbName, getSelectionModel().selectedItemProperty()));

        contextMenu.getItems().addAll(delete);

        contextMenu.getStyleClass().add("context-menu");

        // Adds items derived from the event, then the "Copy Summary" and "Copy All Summaries"
        // entries.
        ContextMenuHelper.populateFromEvent(contextMenu, event);
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");
        return contextMenu;
    }

}
