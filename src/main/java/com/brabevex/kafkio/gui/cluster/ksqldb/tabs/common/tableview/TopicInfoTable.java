/*
 * Shows the topics visible to ksqlDB in a sortable, single-selection JavaFX table backed by a
 * SortedList from the caller. The constructor builds the superclass from the application's table
 * options, stores its arguments, and runs configure. configure adds the columns, ties the list's
 * comparator to the table, sets the items and the placeholder, and registers a row factory. The
 * row factory calls createContextMenu on right-click, which returns a per-row menu or null for an
 * empty row.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.SummaryHelper;

import io.confluent.ksql.api.client.TopicInfo;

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

public class TopicInfoTable extends CtTableView<TopicInfo>
{
    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    /**
     * The caller's sorted topic rows. Their comparator is bound to this table in configure, so
     * setting it from outside would throw.
     */
    private final SortedList<TopicInfo> sortedItems;

    public TopicInfoTable(SortedList<TopicInfo> sortedItems, AppContext guiContext, ClusterContext clusterContext, Node placeholder) {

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
        ObservableList<TableColumn<TopicInfo, ?>> columns = getColumns();
        TopicInfoColumns cols = new TopicInfoColumns(guiContext.getSettings());
        List<TableColumn<TopicInfo, ?>> tempCols = new ArrayList<>();
        // Each TopicInfoColumn.Column constant, in declaration order, is wrapped in a
        // TopicInfoColumn and passed to the factory. A null result leaves that constant without a
        // column, and the others are added in one call.
        for (TopicInfoColumn.Column column : TopicInfoColumn.Column.values()) {
            TableColumn<TopicInfo, ?> col;
            if ((col = cols.createColumn(new TopicInfoColumn(column))) != null)
                tempCols.add(col);
        }

        columns.addAll(tempCols);

        // Table Appearance
        //-----------------------------------------------------------------------------------------
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        // With no initial sort order, topics appear in source order. Once the comparator is bound,
        // clicking a header sorts the SortedList view rather than the list it wraps.
        getSortOrder().clear();
        this.sortedItems.comparatorProperty().bind(this.comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedItems);
        setPlaceholder(placeholder);

        // Context menu
        //-----------------------------------------------------------------------------------------
        setRowFactory(new TableRowFactory<TopicInfo>()
                .setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Called by the row factory with the event and the clicked row's topic. Each call builds a new
     * menu.
     */
    private ContextMenu createContextMenu(ContextMenuEvent event, TopicInfo item) {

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
        // The copy actions are added after the helper has handled the event, so they close the
        // menu.
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }
}
