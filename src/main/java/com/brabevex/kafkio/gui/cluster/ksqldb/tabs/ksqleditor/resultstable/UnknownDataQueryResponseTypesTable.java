/*
 * Shows `RowRecord` rows in a single-selection table whose ordering is switched by an external
 * boolean binding. When the binding is true, the list at the bottom of the sorted, filtered chain
 * is sorted in reverse natural order, and the table's comparator is bound into the sorted view.
 * When it is false, that comparator is unbound. Right-clicking a row builds a context menu with
 * copy actions.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.RowRecord;

import ui.cells.TableRowFactory;
import ct.config.ColumnTypeConfig;
import ct.menu.SummaryHelper;

import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UnknownDataQueryResponseTypesTable extends CtTableView<RowRecord> {

    private final SortedList<RowRecord> sortedItems;
    private final BooleanBinding sortBinding;

    public UnknownDataQueryResponseTypesTable(final SortedList<RowRecord> sortedItems, final List<TableColumn<RowRecord, ?>> columns, final BooleanBinding sortBinding, final ColumnTypeConfig ksqlContext) {
        super(ObservableOptions.newBuilder().tableSettings(ksqlContext.getTableSettings()).build());
        // Columns are added before the items are set in `bindCompactMode`.
        getColumns().addAll(columns);
        this.sortedItems = sortedItems;
        this.sortBinding = sortBinding;
        bindCompactMode();
    }

    boolean ready = false;

    private void bindCompactMode() {
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // Starts with no sort columns, so rows appear in the list's own order until a header is
        // clicked.
        getSortOrder().clear();

        // `subscribe` calls the lambda at once with the current value and again on every change,
        // so the initial state is applied during construction.
        sortBinding.subscribe(reversed -> {
            if (reversed) {
                ((FilteredList<RowRecord>) sortedItems.getSource()).getSource().sort(Comparator.reverseOrder());
                sortedItems.comparatorProperty().bind(comparatorProperty());
            } else {
                // Unbinding leaves the comparator at its last value, so a header sort chosen while
                // reversed still applies.
                sortedItems.comparatorProperty().unbind();
            }
        });

        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(sortedItems);
        setPlaceholder(new Label("No results to display yet..."));
        setRowFactory(new TableRowFactory<RowRecord>().setContextMenuFactory(this::createContextMenu));
    }

    /**
     * Returns null for a row with no item, so empty rows get no menu. Otherwise the menu is filled
     * from the event, and copy items for the row and for the whole table are added.
     */
    private ContextMenu createContextMenu(final ContextMenuEvent event, final RowRecord summary) {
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
