/*
 * Shows ksqlDB stream descriptions in a single-selection table backed by a SortedList from the
 * caller. The constructor hands the configured table options to the superclass, keeps the contexts
 * and the list, and then runs configure. configure builds the columns from the stream column keys,
 * binds the list's comparator to the table's, sets the items and the placeholder, and installs a
 * row factory. On each right-click the row factory calls createContextMenu, which returns a fresh
 * menu for that row, or null for an empty row.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.SummaryHelper;

import io.confluent.ksql.api.client.StreamInfo;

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

public class StreamInfoTable extends CtTableView<StreamInfo>
{
    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    /**
     * The caller's sorted stream rows. Once configure binds its comparator, only this table's sort
     * state drives it, and setting the comparator elsewhere would throw.
     */
    private final SortedList<StreamInfo> sortedItems;

    public StreamInfoTable(SortedList<StreamInfo> sortedItems, AppContext guiContext, ClusterContext clusterContext, Node placeholder) {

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
        ObservableList<TableColumn<StreamInfo, ?>> columns = getColumns();
        StreamInfoColumns cols = new StreamInfoColumns(guiContext.getSettings());
        List<TableColumn<StreamInfo, ?>> tempCols = new ArrayList<>();
        // Every StreamColumn constant is offered to StreamInfoColumns in declaration order.
        // Constants for which it returns null produce no column. The rest are added to the table
        // together at the end.
        for (StreamColumnKey.StreamColumn column : StreamColumnKey.StreamColumn.values()) {
            TableColumn<StreamInfo, ?> col;
            if ((col = cols.createColumn(new StreamColumnKey(column))) != null)
                tempCols.add(col);
        }

        columns.addAll(tempCols);

        // Table Appearance
        //-----------------------------------------------------------------------------------------
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        // With no initial sort order, rows appear in the order of the filtered source. After the
        // binding, clicking a header changes the table's comparator, and that comparator becomes
        // the SortedList's, so only the view is re-sorted.
        getSortOrder().clear();
        this.sortedItems.comparatorProperty().bind(this.comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedItems);
        setPlaceholder(placeholder);

        // Context menu
        //-----------------------------------------------------------------------------------------
        setRowFactory(new TableRowFactory<StreamInfo>()
                .setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Receives the context-menu event and the clicked row's item from the row factory. A
     * right-click below the last stream has no item and gets no menu.
     */
    private ContextMenu createContextMenu(ContextMenuEvent event, StreamInfo item) {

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
        // The two copy actions are added after the event has been handed to the helper, so they
        // come last in the menu.
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }
}
