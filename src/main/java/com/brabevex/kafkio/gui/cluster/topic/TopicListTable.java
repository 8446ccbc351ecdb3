/*
 * Shows the topics of one cluster in a single-selection table whose rows are the shared observable
 * DumpSettings list. Columns come from TopicColumnFactory, one per column type. Each non-empty row
 * gets a context menu of topic actions, copy items and favourite toggles. A listener on the
 * cluster's topics state restores the selection held there whenever the table itself has none
 * selected.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.kafkio.gui.ClusterState;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.topic.actions.ClearTopicMessagesAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.CreateOrEditTopicAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.DeleteTopicAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.ProduceMessageAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.RecreateTopicAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.RefreshTopicAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.ToggleFavouriteAction;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableRowFactory;
import ct.menu.SummaryHelper;
import ct.menu.MenuAction;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class TopicListTable extends CtTableView<DumpSettings> {

    private final DialogService dialogService;
    private final ClusterState listState;
    private final ClipboardUtil clipboard;
    private final TaskRunner taskRunner;
    private final AppContext app;
    private final List<DumpSettings> topics;
    private final ClusterContext context;
    private long rowVersion;
    private String filterText;

    @SuppressWarnings("unchecked")
    public TopicListTable(ObservableList<DumpSettings> topics, AppContext appContext, ClusterContext context) {
        // The table's compact look follows the application's table view settings.
        super(CtTableView.ObservableOptions.newBuilder().showCompactTables(appContext.getAppSettings().getViewSettings().getTableSettings()).build());
        this.getStyleClass().add("topic-list-table");
        this.context = context;
        this.dialogService = appContext.getDialogService();
        this.app = appContext;
        this.listState = appContext.getClusterState();
        this.topics = topics;
        this.clipboard = appContext.getClipboardUtil();
        this.taskRunner = appContext.getTaskRunner();

        ObservableList columns = this.getColumns();
        TopicColumnFactory columnFactory = new TopicColumnFactory(context, appContext);
        List list = new ArrayList<>();
        // Columns are created in enum order: name, message count, refresh. The factory receives
        // this table so its comparator and actions can use it.
        for (TopicColumn.ColumnType type : TopicColumn.ColumnType.values()) {
            list.add(columnFactory.createColumn(new TopicColumn(type), this));
        }
        columns.addAll(list);

        // With an empty sort order, rows first appear in the order of the topics list.
        this.getSortOrder().clear();

        this.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // The table shows the given list itself, so changes to that list appear in the table
        // without any extra step.
        this.setItems(topics);
        this.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        this.setPlaceholder(new Label("No topics to display..."));
        // The row factory calls createContextMenu with the row's item, which is null for empty
        // rows.
        this.setRowFactory((new TableRowFactory<DumpSettings>()).setContextMenuFactory(this::createContextMenu));
        // Fires whenever the topics state is invalidated. It only acts when nothing is selected in
        // the table and the holder has a selection, so a user's current selection is never
        // overridden.
        appContext.getClusterState().getTopicsState(context).addListener((InvalidationListener) (o) -> {
            if (this.getSelectionModel().getSelectedItem() == null) {
                ConsumerGroupHolder<DumpSettings> holder = appContext.getClusterState().getTopicsState(context);
                if (holder.hasSelection().get()) {
                    this.getSelectionModel().select(holder.getSelected().get());
                }
            }

        });
    }

    @SuppressWarnings("unchecked")
    private ContextMenu createContextMenu(ContextMenuEvent event, DumpSettings topic) {
        // Returning null means empty rows get no context menu.
        if (topic == null) {
            return null;
        } else {
            ContextMenu menu = new ContextMenu();

            SummaryHelper h = new SummaryHelper(AppIcons.getIcons());
            // The topic actions come first, grouped by separators: refresh, produce, then the
            // actions that change the topic (clear, edit, recreate, delete).
            menu.getItems().addAll(
                    h.createItem("topicRefresh", MenuAction.REFRESH, new RefreshTopicAction(this, app, context)),
                    new SeparatorMenuItem(),
                    h.createItem("topicProduceMsgBtn", MenuAction.TOPIC_PRODUCE_MESSAGE, new ProduceMessageAction(this, app, context)),
                    new SeparatorMenuItem(),
                    h.createItem("topicClearMessagesBtn", MenuAction.TOPIC_CLEAR_MESSAGES, new ClearTopicMessagesAction(this, app, context)),
                    h.createItem("topicEditBtn", MenuAction.TOPIC_EDIT_SETTINGS, new CreateOrEditTopicAction(this, app, context, true)),
                    h.createItem("topicRecreateBtn", MenuAction.TOPIC_RECREATE, new RecreateTopicAction(this, app, context)),
                    h.createItem("topicRemoveBtn", MenuAction.TOPIC_DELETE, new DeleteTopicAction(this, app, context)));

            menu.getStyleClass().add("context-menu");
            // The event-based entries and the two copy items go between the topic actions and the
            // favourite toggles.
            ContextMenuHelper.populateFromEvent(menu, event);

            ContextMenuHelper.addTableFullCopyItem(this, menu, "Copy Summary");
            ContextMenuHelper.addTableCopyItem(this, menu, "Copy All Summaries");

            // The boolean flag selects the favourite action: true adds the topic to favourites and
            // false removes it.
            menu.getItems().addAll(
                    new SeparatorMenuItem(),
                    h.createItem("topicAddToFavouritesBtn", MenuAction.ADD_TO_FAVOURITES, new ToggleFavouriteAction(this, app, context, true)),
                    h.createItem("topicRemoveFromFavouritesBtn", MenuAction.REMOVE_FROM_FAVOURITES, new ToggleFavouriteAction(this, app, context, false))
            );
            return menu;
        }
    }
}
