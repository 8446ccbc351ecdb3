/*
 * Shows ksqlDB table descriptions in a single-selection JavaFX table fed by a caller-supplied
 * SortedList. The constructor passes the table options from the application settings to the
 * superclass, stores its arguments, and calls configure. configure creates the columns, binds the
 * list's comparator to the table's sort state, sets the items and the placeholder, and adds a row
 * factory. The row factory calls createContextMenu for each right-click to build a menu for that
 * row, which finishes with two copy actions.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.SummaryHelper;

import io.confluent.ksql.api.client.TableInfo;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

import ui.cells.TableRowFactory;

public class TableInfoTable extends CtTableView<TableInfo>
{
    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    /**
     * The caller's sorted table rows. This table binds their comparator in configure, and any
     * other attempt to set it would then fail.
     */
    private final SortedList<TableInfo> sortedItems;

    public TableInfoTable(SortedList<TableInfo> sortedItems, AppContext guiContext, ClusterContext clusterContext, Node placeholder) {

        super(ObservableOptions.newBuilder()
                .withTableOptions(guiContext.getSettings().getTableSettings().getTableOptions())
                .build());

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;

        this.sortedItems = sortedItems;

        configure(placeholder);
    }

    private void configure(Node placeholder) {

        // Table Columns
        //-----------------------------------------------------------------------------------------
        ObservableList<TableColumn<TableInfo, ?>> columns = getColumns();
        TableInfoColumns cols = new TableInfoColumns(guiContext.getSettings());
        List<TableColumn<TableInfo, ?>> tempCols = new ArrayList<>();
        // Column constants come from StreamColumnKey.StreamColumn. TableInfoColumns turns each
        // constant into a TableInfo column, or into null, which is skipped. The kept columns are
        // added in declaration order with one addAll.
        for (StreamColumnKey.StreamColumn column : StreamColumnKey.StreamColumn.values()) {
            TableColumn<TableInfo, ?> col;
            if ((col = cols.createColumn(new StreamColumnKey(column))) != null)
                tempCols.add(col);
        }

        columns.addAll(tempCols);

        // Table Appearance
        //-----------------------------------------------------------------------------------------
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        // The table starts with no sort columns, so rows keep source order until a header is
        // clicked. Header clicks then re-sort the SortedList through the bound comparator.
        getSortOrder().clear();
        this.sortedItems.comparatorProperty().bind(this.comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedItems);
        setPlaceholder(placeholder);

        // Context menu
        //-----------------------------------------------------------------------------------------
        setRowFactory(new TableRowFactory<TableInfo>()
                .setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Gets the triggering event and the row's item from the row factory and builds a new menu on
     * each call. An empty row gives null, so no menu appears there.
     */
    private ContextMenu createContextMenu(ContextMenuEvent event, TableInfo item) {

        if (item == null)
            return null; // Don't trigger if not on a row

        final ContextMenu contextMenu = new ContextMenu();

        SummaryHelper sh = new SummaryHelper(AppIcons.getDefault());

        // Action sets
        contextMenu.getItems().addAll(
        );

        contextMenu.getStyleClass().add("context-menu");

        // Finalise menu - add to table
        ContextMenuHelper.populateFromEvent(contextMenu, event);
        // These copy entries are appended after the event has been passed to the helper, so they
        // end the menu.
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }
}
