/*
 * Table of subscribed topics for one consumer group, one TopicRow per row, with expandable rows
 * and a per-row context menu. The constructor takes its services from AppContext, builds one
 * column per TopicColumnKey.ColumnType through TopicColumnFactory, and shows the SortedList it is
 * given. Sorting is driven by clicks on the table's headers through a comparator binding. The
 * context menu builds reset and delete offset commands for the clicked row's group and topic,
 * passing the table itself to each command.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableRowFactory;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.offsets.DeleteOffsetsCommand;
import ct.commands.ResetConsumerOffsetCommand;
import ct.settings.TableSettings;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class ConsumerTopicsTable extends CtTableView<TopicRow> {

    private final DialogService dialogService;

    private final MaskedTaskRegistry taskRegistry;

    private final ClipboardUtil clipboardUtil;

    private final TaskRunner taskRunner;

    private final ClusterContext clusterContext;

    private final AppContext appContext;

    private final SortedList<TopicRow> sortedList;

    private long refreshSequence;

    private String searchText;

    public ConsumerTopicsTable(SortedList<TopicRow> sortedList,
                               AppContext appContext,
                               ClusterContext clusterContext,
                               TableSettings tableSettings) {

        // The table style is read from appContext's table settings.
        super(CtTableView.ObservableOptions.newBuilder().withTableStyle(appContext.getSettings()
                .getTableSettings()
                .getOptions()).build());

        this.dialogService = appContext.getDialogService();
        this.appContext = appContext;
        this.taskRegistry = appContext.getTaskRegistry();
        this.sortedList = sortedList;
        this.clipboardUtil = appContext.getClipboardUtil();
        this.taskRunner = appContext.getTaskRunner();
        this.clusterContext = clusterContext;

        final ObservableList columns = getColumns();
        final TopicColumnFactory columnFactory = new TopicColumnFactory(appContext, clusterContext);

        // Columns appear in ColumnType declaration order, so reordering the enum reorders the
        // table.
        columns.addAll(Stream.of(TopicColumnKey.ColumnType.values())
                .map(columnType -> new TopicColumnKey(columnType))
                .map(columnKey -> columnFactory.createColumn(columnKey, this))
                .collect(Collectors.toList()));

        // Rows are made expandable and take their context menu from buildContextMenu, which is
        // called with the event and the row's item.
        setRowFactory(new TableRowFactory<TopicRow>()
                .setExpandable(true)
                .setContextMenuFactory(this::buildContextMenu));

        // No initial sort column, so rows first show in the order of the filtered list until the
        // user sorts.
        getSortOrder().clear();

        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedList);
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // The table cannot reorder a SortedList directly, so binding the list's comparator to the
        // table's makes header clicks re-sort the list instead; this works only because setItems
        // was given the same SortedList.
        sortedList.comparatorProperty().bind(comparatorProperty());
        setPlaceholder(new Label("No consumers topics to display..."));
    }

    private ContextMenu buildContextMenu(final ContextMenuEvent event, final TopicRow topicRow) {
        // Empty rows have no item, so no menu is offered for them.
        if (topicRow == null) {
            return null;
        }

        ContextMenu contextMenu;
        contextMenu = new ContextMenu();
        // Commands are built fresh each time the menu opens, so each captures the topic and group
        // id of the row that was right-clicked.
        final SummaryHelper summaryHelper = new SummaryHelper(AppIcons.getSettings());
        final String selectedTopic = topicRow.getTopic();
        final String consumerId = topicRow.getGroupId();

        // The offset reset command gets only the topic, while the delete command below also gets
        // the group id from the row.
        final MenuItem tweakOffsetButton = summaryHelper.createMenuItem("consumerTweakOffsetBtn",
                MenuAction.CONSUMER_OFFSET_RESET,
                new ResetConsumerOffsetCommand(this,
                        this.appContext,
                        this.clusterContext,
                        selectedTopic));

        final MenuItem deleteOffsetsMenuItem = summaryHelper.createMenuItem("deleteOffsetsMenuItem",
                MenuAction.CONSUMER_OFFSETS_DELETE,
                new DeleteOffsetsCommand(this,
                        this.appContext,
                        this.clusterContext,
                        consumerId,
                        selectedTopic));

        contextMenu.getItems().addAll(tweakOffsetButton,
                deleteOffsetsMenuItem);

        contextMenu.getStyleClass().add("context-menu");

        ContextMenuHelper.populateFromEvent(contextMenu, event);

        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");

        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;

    }
}
