/*
 * Shows ksqlDB query descriptions in a sortable, single-selection JavaFX table whose rows come
 * from a SortedList supplied by the caller. The constructor passes the application's table options
 * to the superclass, stores the contexts and the list, then calls configure. configure creates one
 * column per column-set constant, ties the list's comparator to the table, installs the items and
 * the placeholder, and registers a row factory. That row factory calls createContextMenu on each
 * right-click to build a menu for that row, ending with two copy entries.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.SummaryHelper;

import io.confluent.ksql.api.client.QueryInfo;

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

public class QueryInfoTable extends CtTableView<QueryInfo>
{
    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    /**
     * The caller's sorted view of the query rows. After configure binds its comparator to this
     * table, setting that comparator anywhere else throws, because a bound property cannot be set.
     */
    private final SortedList<QueryInfo> sortedItems;

    public QueryInfoTable(SortedList<QueryInfo> sortedItems, AppContext guiContext, ClusterContext clusterContext, Node placeholder) {

        super(CtTableView.ObservableOptions.newBuilder()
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
        ObservableList<TableColumn<QueryInfo, ?>> columns = getColumns();
        QueryInfoColumns cols = new QueryInfoColumns(guiContext.getSettings());
        List<TableColumn<QueryInfo, ?>> tempCols = new ArrayList<>();
        // Asks the column factory for a column for every constant, in declaration order. A null
        // result means that constant gets no column and is skipped. Columns are gathered in a
        // temporary list so the table's column list changes in one addAll.
        for (QueryInfoColumnSet.QueryInfoColumn column : QueryInfoColumnSet.QueryInfoColumn.values()) {
            TableColumn<QueryInfo, ?> col;
            if ((col = cols.createColumn(new QueryInfoColumnSet(column))) != null)
                tempCols.add(col);
        }

        columns.addAll(tempCols);

        // Table Appearance
        //-----------------------------------------------------------------------------------------
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        // Clearing the sort order first shows rows in source order until a header is clicked.
        // Binding the sorted list's comparator to the table's comparator makes a header click
        // re-sort the SortedList view without reordering the list it wraps.
        getSortOrder().clear();
        this.sortedItems.comparatorProperty().bind(this.comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedItems);
        setPlaceholder(placeholder);

        // Context menu
        //-----------------------------------------------------------------------------------------
        setRowFactory(new TableRowFactory<QueryInfo>()
                .setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Called by the row factory with the triggering event and that row's item. A new menu is built
     * on every call, so no menu state carries over between clicks.
     */
    private ContextMenu createContextMenu(ContextMenuEvent event, QueryInfo item) {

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
        // Both copy entries are added after the event has been passed to the helper, so they
        // follow anything the helper put in the menu.
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }
}
