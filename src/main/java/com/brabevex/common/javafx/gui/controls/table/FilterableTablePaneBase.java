/*
 * An abstract pane that puts a filter/search bar above a single-selection CtTableView wrapped in
 * an OverlayTableView that shows a row count. Subclasses supply the per-item search text, the
 * columns, the placeholder, the row context menu, the data loading and whether a refresh button
 * appears. The constructor only stores state and injects members. initialize must be called
 * afterwards to build the UI, and it ends by calling loadData. Data flows from items through the
 * filter box's filtered list into a SortedList, which the table displays.
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import ui.cells.TableRowFactory;

import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.BorderPane;

public abstract class FilterableTablePaneBase <T> extends BorderPane {
    /**
     * The table shows a filtered, sorted view of this list, so changes made to it show up in the
     * table.
     */
    private final ObservableList<T> items;
    /**
     * Used only as the compact-mode expression for the table built in initialize.
     */
    private final BooleanExpression filterCondition;
    private final StringProperty searchText = new SimpleStringProperty("");
    private TableView<T> table;

    public FilterableTablePaneBase(ObservableList<T> items, BooleanExpression filterCondition) {
        this.items = items;
        this.filterCondition = filterCondition;
        // Injects members using a lookup that returns null for every name.
        PresenterFactory.discover().injectMembers(this, (name) -> null);
    }

    /**
     * Must be called once after construction. It assigns table, which createContextMenu reads, so
     * row menus work only after this has run.
     */
    public void initialize() {
        // Filter
        FilterSearchHbox filterSearchHbox = FilterSearchFactory.createFilterSearchBoxWithPredicate(getSearchPromptText(), items, null,
                (item) -> getSearchText(item),
                null);

        filterSearchHbox.setSpacing(15);

        // Extra controls
        List<Node> extraNodes = getExtraNodes();
        // getExtraNodes must not return null. The default is an empty list, which adds nothing.
        if (!extraNodes.isEmpty()) {
            filterSearchHbox.getChildren().addAll(extraNodes);
        }

        // Refresh button
        if (isRefreshable()) {
            Button refreshButton = ToolbarButtons.refreshButton(Localizer.localize("Refresh"));
            refreshButton.setOnAction((e) -> {
                loadData();
            });

            filterSearchHbox.getChildren().add(refreshButton);
        }

        setTop(filterSearchHbox);

        // Table
        table = new CtTableView<>(CtTableView.ObservableOptions.builder()
                .showCompactTables(filterCondition).build());
        table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        table.setPlaceholder(createPlaceholder());
        // Called after the selection mode and placeholder are set, so a subclass can override
        // either of them here.
        configureTable(table);

        TableRowFactory<T> rowFactory = new TableRowFactory<T>()
                .setExpandable(isRowActionEnabled())
                .setContextMenuFactory(this::createContextMenu);

        table.setRowFactory(rowFactory);

        // Binding the SortedList comparator to the table's comparator lets column-header clicks
        // reorder the wrapper, which the table cannot sort directly.
        SortedList<T> sortedData = new SortedList<>(filterSearchHbox.getFilteredList());
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        // getResultsLabel sets the counter prefix, for example "Results: 12".
        setCenter(new OverlayTableView(table, getResultsLabel()));
        loadData();
    }

    protected String getResultsLabel() {
        return "Results";
    }

    private ContextMenu createContextMenu(ContextMenuEvent event, T item) {
        // Clicks on empty rows carry no item and get no menu.
        if (item == null) {
            return null;
        }

        return createRowContextMenu(table, event, item);
    }

    /**
     * Passed to the row factory as its expandable setting.
     */
    protected boolean isRowActionEnabled() {
        return false;
    }

    protected List<Node> getExtraNodes() {
        return List.of();
    }

    protected abstract String getSearchText(T item);
    protected abstract void configureTable(TableView<T> table);
    protected abstract ContextMenu createRowContextMenu(TableView<T> table, ContextMenuEvent event, T item);
    protected abstract Node createPlaceholder();
    protected abstract void loadData();
    protected abstract boolean isRefreshable();
    protected abstract String getSearchPromptText();
}
