/*
 * Shows a topic's consumer groups in a single-selection JavaFX table whose columns come from
 * ConsumerColumnFactory, one per ConsumerColumnSpec.ColumnId. The table displays the observable
 * list it is given. Right-clicking a row opens a menu of refresh, offset-reset and delete commands
 * plus copy items. Each command receives this table and the application and cluster contexts, and
 * offset reset also gets the topic from the DumpSettings.
 */
package com.brabevex.kafkio.gui.cluster.topic.consumers.table;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableRowFactory;
import ct.commands.DeleteConsumerCommand;
import ct.commands.RefreshConsumerCommand;
import ct.commands.ResetConsumerOffsetCommand;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class TopicConsumersTable extends CtTableView<ConsumerGroupInfo> {

    private final DialogService dialogService;
    private final MaskedTaskRegistry taskRegistry;
    private final ClipboardUtil clipboard;
    private final TaskRunner taskRunner;
    private final List<ConsumerGroupInfo> consumers;

    private final ClusterContext clusterContext;
    private final AppContext guiContext;

    private final DumpSettings topicDetails;

    public TopicConsumersTable(ObservableList<ConsumerGroupInfo> consumers,
            AppContext guiContext,
            ClusterContext clusterContext,
            DumpSettings topicDetails) {

        // The compact-table option is read from settings once, at construction.
        super(CtTableView.Options.newBuilder().showCompactTables(guiContext.getSettingsContext().getSettings().compactTables()).build());

        this.dialogService = guiContext.getDialogService();
        this.guiContext = guiContext;
        this.taskRegistry = guiContext.getMaskedTaskRegistry();
        this.consumers = consumers;
        this.clipboard = guiContext.getClipboardUtil();
        this.taskRunner = guiContext.getTaskRunner();
        this.clusterContext = clusterContext;
        this.topicDetails = topicDetails;

        // The factory receives the table itself so that column comparators can consult its sort
        // order and the refresh column can own its commands.
        ConsumerColumnFactory columnFactory = new ConsumerColumnFactory(guiContext, clusterContext, guiContext.getSettingsContext());
        List<TableColumn<ConsumerGroupInfo, ?>> columns = new ArrayList<>();
        // Columns follow ColumnId declaration order, so the refresh action column ends up last.
        for (ConsumerColumnSpec.ColumnId columnId : ConsumerColumnSpec.ColumnId.values()) {
            columns.add(columnFactory.createColumn(new ConsumerColumnSpec(columnId), this));
        }
        getColumns().addAll(columns);

        setRowFactory(new TableRowFactory());
        // Clearing the sort order makes rows start in the order of the given list.
        getSortOrder().clear();
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // The given ObservableList becomes the table's items directly, so additions to it and
        // removals from it show up in the table.
        setItems(consumers);
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        setPlaceholder(new Label("No consumers to display..."));

        // This second call replaces the row factory set above, so the rows use the one that builds
        // context menus.
        setRowFactory(new TableRowFactory<ConsumerGroupInfo>()
                .setContextMenuFactory(this::buildContextMenu));
    }

    private ContextMenu buildContextMenu(ContextMenuEvent e, ConsumerGroupInfo item) {
        // Empty rows pass a null item, and returning null leaves them without a menu.
        if (item == null) {
            return null;
        }

        ContextMenu contextMenu = new ContextMenu();
        SummaryHelper helper = new SummaryHelper(AppIcons.get());
        MenuAction sumType = MenuAction.REFRESH;
        contextMenu.getItems().addAll(
                helper.createMenuItem("consumerRefresh", sumType, new RefreshConsumerCommand(this, guiContext, clusterContext)),

                new SeparatorMenuItem(),
                helper.createMenuItem("consumerTweakOffsetBtn", MenuAction.CONSUMER_OFFSET_RESET, new ResetConsumerOffsetCommand(this, guiContext, clusterContext, topicDetails.getTopic())),
                helper.createMenuItem("consumerDeleteBtn", MenuAction.CONSUMER_DELETE, new DeleteConsumerCommand(this, guiContext, clusterContext))
        );
        contextMenu.getStyleClass().add("context-menu");

        // ContextMenuHelper.populateFromEvent runs after the command items are in place, and the
        // two copy items are appended last.
        ContextMenuHelper.populateFromEvent(contextMenu, e);

        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }

}
