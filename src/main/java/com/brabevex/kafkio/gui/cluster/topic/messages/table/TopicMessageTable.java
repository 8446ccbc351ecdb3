/*
 * Shows one topic's records as rows in a single-selection table, with one column per MessageColumn
 * constant built by MessageColumnFactory and a per-row context menu for reproducing or copying
 * records. The rows are not set here; the sorted list from messageListProvider is only rewired by
 * setNotStreamingBinding. That method sorts the list chain below it and either ties the sorted
 * list's comparator to the table's header sorting or pins it to reverse natural order, depending
 * on the streaming flag.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.topic.actions.CopyMessagesAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.ProduceMessageAction;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableRowFactory;
import ct.menu.SummaryHelper;
import ct.settings.TableSettings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.collections.transformation.TransformationList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.VBox;
import javafx.util.Subscription;

import static ct.menu.MenuAction.TOPIC_MESSAGES_COPY;
import static ct.menu.MenuAction.TOPIC_MESSAGE_COPY;
import static ct.menu.MenuAction.TOPIC_MESSAGE_REPRODUCE;

/**
 * The type Topic message table.
 */
public class TopicMessageTable extends CtTableView<MessageRow> {

    private final FilteredMessageList messageListProvider;
    private final DialogService dialogService;
    private final MaskedTaskRegistry taskRegistry;

    private final ClipboardUtil clipboard;
    private final TaskRunner taskRunner;
    private final ClusterContext clusterContext;
    private final AppContext app;
    private final BooleanBinding notStreamingBinding;
    private long lastOffset;
    private String topicName;
    /**
     * Holds the active subscription so that a later setNotStreamingBinding call can cancel it
     * first; it is null until that method runs.
     */
    private Subscription notStreamingSubscription;

    /**
     * Instantiates a new Topic message table.
     *
     * @param messageListProvider the message list
     * @param ctx                 the manager
     */
    public TopicMessageTable(FilteredMessageList messageListProvider, AppContext ctx, ClusterContext clusterContext, TableSettings tableSettings, BooleanBinding notStreamingBinding, VBox placeholder) {
        // The compact-table option is read once from the cluster settings, so changing that
        // setting later does not affect a table that already exists.
        super(ObservableOptions.newBuilder()
                .showCompactTables(ctx.kafkaTools().clusterSettings().showCompactTables())
                .build());
        this.messageListProvider = messageListProvider;
        this.dialogService = ctx.dialogs();
        this.app = ctx;
        this.taskRegistry = ctx.tasks();
        this.clipboard = ctx.clipboard();
        this.taskRunner = ctx.taskRunner();
        this.clusterContext = clusterContext;
        this.notStreamingBinding = notStreamingBinding;

        // Starts with no sort columns, so rows keep the order of the backing list until a header
        // is clicked.
        this.getSortOrder().clear();
        var columns = this.getColumns();

        var columnFactory = new MessageColumnFactory(notStreamingBinding, ctx.kafkaTools(), this.dialogService, taskRegistry, taskRunner);
        // Adds one column per MessageColumn constant, in declaration order, each with its own
        // fresh MessageColumnState and a reference to this table.
        columns.addAll(Arrays.stream(MessageColumnState.MessageColumn.values())
                .map(c -> columnFactory.createColumn(new MessageColumnState(c), this))
                .toList()
        );
        this.setRowFactory(new TableRowFactory<MessageRow>()
                .setContextMenuFactory((event, messageRow) -> {
                    ctx.kafkaTools();
                    new SummaryHelper(tableSettings);
                    ContextMenu menu = new ContextMenu();
                    menu.getItems().addAll();
                    ContextMenuHelper.populateFromEvent(menu, event);
                    return menu;
                }));

        this.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // Single selection means getSelectedEntries and the selection listener see at most one
        // row.
        this.getSelectionModel()
                .setSelectionMode(SelectionMode.SINGLE);

        new MessageColumnFactory(this.notStreamingBinding, ctx.kafkaTools(), this.dialogService, taskRegistry, taskRunner);
        this.setPlaceholder(placeholder);
        // Replaces the row factory set earlier, so rows get their menus from createContextMenu.
        this.setRowFactory(new TableRowFactory<MessageRow>()
                .setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Clears the selection first so that only the first row ends up selected, then scrolls to the
     * top; on an empty table nothing is selected.
     */
    public void clearAndSelectFirst() {
        this.getSelectionModel().clearSelection();
        this.getSelectionModel().selectFirst();
        this.scrollTo(0);
    }

    /**
     * Counterpart of clearAndSelectFirst: selects the last row and scrolls it into view.
     */
    private void bindCompactMode() {
        this.getSelectionModel().clearSelection();
        this.getSelectionModel().selectLast();
        this.scrollTo(this.getItems().size() - 1);
    }

    /**
     * Add a listener for selection changes.
     *
     * @param mcl the mcl
     */
    public void addSelectionListener(ListChangeListener<? super MessageRow> mcl) {
        // The listener is called on each change to the selected items.
        this.getSelectionModel().getSelectedItems().addListener(mcl);
    }

    /**
     * Gets currently selected entries.
     *
     * @return the entries, if any
     */
    public List<RecordEntry> getSelectedEntries() {
        // Returns a new list with one RecordEntry per selected row, empty when nothing is
        // selected.
        return this.getSelectionModel().getSelectedItems().stream().map(MessageRow::getMessage).collect(Collectors.toList());
    }


    private ContextMenu createContextMenu(ContextMenuEvent event, MessageRow row) {

        // Empty table rows have no MessageRow, so no menu is built for them.
        if (row == null) return null;

        var menu = new ContextMenu();

        SummaryHelper summary = new SummaryHelper(AppIcons.get());
        // The copy-all action gets a snapshot of the current rows taken when the menu is built, so
        // rows that arrive later are not copied from an already open menu.
        MenuItem copyRowsItem = summary.createItem("copyRowsItems", TOPIC_MESSAGES_COPY, new CopyMessagesAction(this, app.dialogs(), app.clipboard(), this.getItems().stream().map(MessageRow::getMessage).toList()));
        String label = TOPIC_MESSAGES_COPY.getText() + " (" + TextUtils.formatNumber(this.getItems().size()) + ")";
        // A bound JavaFX text property rejects set calls, so the binding from createItem must be
        // removed before the count label is applied.
        copyRowsItem.textProperty().unbind();
        copyRowsItem.setText(label);
        final RecordEntry entry = row.getMessage();
        // Menu order is reproduce, separator, copy this row, copy all rows.
        menu.getItems() .addAll(
                summary.createItem("reproduceMessageItem",
                        TOPIC_MESSAGE_REPRODUCE,
                        new ProduceMessageAction(this, app, clusterContext, entry)),
                new SeparatorMenuItem(),
                summary.createItem("copyRowItem", TOPIC_MESSAGE_COPY, new CopyMessagesAction(this, app.dialogs(), app.clipboard(), List.of(row.getMessage()))),
                copyRowsItem
        );
        menu.getStyleClass().add("context-menu");
        ContextMenuHelper.populateFromEvent(menu, event);
        return menu;
    }



    public void setNotStreamingBinding(final BooleanBinding binding) {
        // Cancels the previous subscription so that only one binding drives the sort order at a
        // time.
        if (notStreamingSubscription != null) notStreamingSubscription.unsubscribe();
        // JavaFX subscribe calls the consumer at once with the current value, so the matching
        // branch runs immediately and then again on every change.
        notStreamingSubscription = binding.
                subscribe(notStreaming -> {
                    SortedList<MessageRow> list = messageListProvider.getSorted();
                    // When not streaming, the list three levels below the sorted list (sorted,
                    // filtered, transformation, source) is sorted in reverse natural order. The
                    // sorted list's comparator is then bound to the table's, so header clicks
                    // re-sort the view.
                    if (notStreaming) {
                        ((TransformationList) ((FilteredList) list.
                                getSource()).
                                getSource()).
                                getSource().
                                sort(Comparator.reverseOrder());
                        ((SortedList<MessageRow>) list).comparatorProperty().bind(this.comparatorProperty());
                    } else {
                        // A bound comparator property cannot be set, so the binding from the
                        // non-streaming branch is dropped first.
                        list.comparatorProperty().unbind();
                        // While streaming, the order is fixed to reverse natural order of
                        // MessageRow, whatever header sorting was active.
                        list.setComparator(Comparator.reverseOrder());
                    }
                });
    }

}
