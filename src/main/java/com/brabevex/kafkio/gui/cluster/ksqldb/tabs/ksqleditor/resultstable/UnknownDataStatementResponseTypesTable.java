/*
 * Shows `JsonRecord` rows in a single-selection table whose sorted list always follows the table's
 * own comparator. Clicking column headers therefore reorders the shown rows. Right-clicking a row
 * builds a context menu with copy actions for that row and for the whole table.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.JsonRecord;

import ui.cells.TableRowFactory;
import ct.config.ColumnTypeConfig;
import ct.menu.SummaryHelper;

import java.util.List;

import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UnknownDataStatementResponseTypesTable extends CtTableView<JsonRecord> {

    private final SortedList<JsonRecord> sortedItems;

    public UnknownDataStatementResponseTypesTable(final SortedList<JsonRecord> sortedItems, final List<TableColumn<JsonRecord, ?>> columns, final ColumnTypeConfig ksqlContext) {
        super(ObservableOptions.newBuilder().tableSettings(ksqlContext.getTableSettings()).build());
        getColumns().addAll(columns);
        this.sortedItems = sortedItems;
        bindCompactMode();
    }

    boolean ready = false;

    private void bindCompactMode() {
        // The unconstrained policy lets columns be wider in total than the table, which suits wide
        // JSON text cells.
        setColumnResizePolicy(UNCONSTRAINED_RESIZE_POLICY);
        getSortOrder().clear();
        // Bound permanently, unlike in the query table, so each header sort is pushed into
        // `sortedItems`.
        sortedItems.comparatorProperty().bind(comparatorProperty());

        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedItems);
        setPlaceholder(new Label("No results to display yet..."));
        setRowFactory(new TableRowFactory<JsonRecord>().setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Returns null for a row with no item, so empty rows get no menu.
     */
    private ContextMenu createContextMenu(final ContextMenuEvent event, final JsonRecord summary) {
        if (summary == null) {
            return null;
        }

        final var menu = new ContextMenu();
        final var summaryHelper = new SummaryHelper(AppIcons.getInstance());
        menu.getItems().addAll(
        );
        menu.getStyleClass().add("context-menu");

        ContextMenuHelper.populateFromEvent(menu, event);
        ContextMenuHelper.addTableFullCopyItem(this, menu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, menu, "Copy All Summaries");

        return menu;
    }
}
