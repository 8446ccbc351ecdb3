/*
 * A single-selection table of BrokerAndCluster rows showing the given observable list.
 * BrokerColumnFactory creates one column per BrokerColumnType.Column constant, in declaration
 * order. Table options come from the application's table settings, and each non-empty row offers a
 * context menu for copying summaries.
 */
package com.brabevex.kafkio.gui.cluster.broker.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;

import ct.broker.BrokerAndCluster;
import ui.cells.TableRowFactory;
import ct.settings.TableSettings;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class BrokersTable extends CtTableView<BrokerAndCluster> {

    private final AppContext appContext;

    public BrokersTable(ObservableList<BrokerAndCluster> brokers, AppContext appContext, TableSettings tableSettings) {
        super(ObservableOptions.newBuilder().tableOptions(appContext.getAppSettings().getTableSettings().getTableOptions()).build());
        this.appContext = appContext;
        ObservableList<TableColumn<BrokerAndCluster, ?>> columns = this.getColumns();
        BrokerColumnFactory brokerColumnFactory = new BrokerColumnFactory(this.appContext.getAppSettings());
        List<BrokerColumn<?>> cols = new ArrayList<>();
        // The enum's declaration order sets the initial column order, so Broker ID comes first and
        // Host last.
        for (BrokerColumnType.Column column : BrokerColumnType.Column.values()) {
            BrokerColumn<?> brokerColumn = brokerColumnFactory.createColumn(new BrokerColumnType(column));
            cols.add(brokerColumn);
        }

        columns.addAll(cols);
        this.setRowFactory(new TableRowFactory<BrokerAndCluster>());
        // Clearing the sort order keeps rows in the order of the backing list until the user sorts
        // a column.
        this.getSortOrder().clear();

        this.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        this.setItems(brokers);

        // Columns share the table width, and the last column absorbs any leftover space.
        this.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        this.setPlaceholder(new Label("No brokers to display..."));

        this.setRowFactory(new TableRowFactory<BrokerAndCluster>()
                .setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Returns null for an empty row, so no menu appears there. Otherwise the menu takes its base
     * items from the event and adds the Copy Summary and Copy All Summaries items.
     */
    private ContextMenu createContextMenu(ContextMenuEvent event, BrokerAndCluster ba) {
        if (ba == null) {
            return null;
        }

        ContextMenu cm = new ContextMenu();
        cm.getStyleClass().add("context-menu");
        ContextMenuHelper.populateFromEvent(cm, event);
        ContextMenuHelper.addTableFullCopyItem(this, cm, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, cm, "Copy All Summaries");

        return cm;
    }


}
