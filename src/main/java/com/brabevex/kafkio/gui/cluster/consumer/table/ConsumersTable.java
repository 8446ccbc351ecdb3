/*
 * A single-selection JavaFX table of consumer groups, backed by a SortedList the caller supplies.
 * At construction it adds one column per ConsumerColumnId in declaration order. It binds the
 * list's comparator to the table's, so header sorting reorders the shared list. It also installs a
 * row factory whose context menu offers refresh, offset reset, delete and copy actions.
 */
package com.brabevex.kafkio.gui.cluster.consumer.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.consumer.table.ConsumerColumn.ConsumerColumnId;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.DeleteConsumerCommand;
import ct.commands.RefreshConsumerCommand;
import ct.actions.ResetConsumerOffsetsAction;
import ui.cells.TableRowFactory;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;

public class ConsumersTable extends CtTableView<ConsumerGroupInfo> {
    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    /**
     * Supplied by the caller. After construction its comparator is bound to this table's, so
     * setting that comparator elsewhere fails.
     */
    private final SortedList<ConsumerGroupInfo> sortedItems;

    public ConsumersTable(SortedList<ConsumerGroupInfo> sortedItems, AppContext guiContext, ClusterContext clusterContext) {
        super(ObservableOptions.newBuilder()
                .tableSettings(guiContext.getSettings().getTableSettings().getTableSettings())
                .build());
        // The fields are assigned before bindCompactMode because it reads all three. Calling it
        // first would pass nulls to the factory and to the binding.
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.sortedItems = sortedItems;
        bindCompactMode();
    }

    private void bindCompactMode() {
        /*
         * Bind tableColumns to TableView columns
         * */
        final ObservableList<TableColumn<ConsumerGroupInfo, ?>> columns = getColumns();

        ConsumerColumnFactory factory = new ConsumerColumnFactory(guiContext, clusterContext, guiContext.getSettings());

        // Column order follows ConsumerColumnId declaration order, which places the refresh action
        // column last.
        List<TableColumn<ConsumerGroupInfo, ?>> collect = Arrays.stream(ConsumerColumnId.values()).<TableColumn<ConsumerGroupInfo, ?>>map(id -> factory.createColumn(new ConsumerColumn(id), ConsumersTable.this)).collect(Collectors.toList());
        columns.addAll(collect);

        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // Clears any sort order before binding, so the table starts with no sort column.
        getSortOrder().clear();
        // With this binding, each change of the table's sort comparator re-sorts the shared
        // SortedList, which is also the list set as items below.
        sortedItems.comparatorProperty().bind(comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        setItems(sortedItems);
        setPlaceholder(new Label("No consumers to display..."));

        // Each row gets a context menu built from its own item.
        setRowFactory(new TableRowFactory<ConsumerGroupInfo>()
                .setContextMenuFactory(this::buildContextMenu));
    }


    /**
     * An empty row has no item, and null is returned instead of a menu.
     */
    private ContextMenu buildContextMenu(ContextMenuEvent event, ConsumerGroupInfo selectedItem) {
        if (selectedItem == null) {
            return null;
        }
        final ContextMenu menu = new ContextMenu();
        final SummaryHelper ctLM = new SummaryHelper(AppIcons.get());
        // Each command gets this table as its source. The refresh entry uses the constructor
        // without a group id, unlike the refresh column.
        menu.getItems().addAll(
                ctLM.createMenuItem("consumerRefresh", MenuAction.REFRESH,
                        new RefreshConsumerCommand(this, guiContext, clusterContext)),
                new SeparatorMenuItem(),
                ctLM.createMenuItem("consumerTweakOffsetBtn", MenuAction.CONSUMER_OFFSET_RESET,
                        new ResetConsumerOffsetsAction(this, guiContext, clusterContext)),
                ctLM.createMenuItem("consumerDeleteBtn", MenuAction.CONSUMER_DELETE,
                        new DeleteConsumerCommand(this, guiContext, clusterContext))

        );


        //define CSS
        menu.getStyleClass().add("context-menu");

        //configure copy items
        ContextMenuHelper.populateFromEvent(menu, event);

        // The copy items come after the action items and whatever populateFromEvent added.
        ContextMenuHelper.addTableFullCopyItem(this, menu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, menu, "Copy All Summaries");

        return menu;
    }
}
