/*
 * A two-column name/value pane. A view model fills its item list through the caller's loader. This
 * pane mirrors that list, filters it with a search box, sorts it by the table's comparator and
 * shows it in a CtTableView inside an OverlayTableView. The options decide the refresh button, the
 * edit column and Edit menu entry, the initial sort by name and the compact-mode binding. Each
 * row's context menu copies that row as "name = value" and adds copy items for the whole table.
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import ui.cells.TableCellFactory;
import ui.cells.TableRowFactory;

import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.BorderPane;

import lombok.Getter;

public class KeyValueTableView <T> extends BorderPane {
    /**
     * Mirrors the view model's items through bindContent, and serves as the source list of the
     * filter box.
     */
    private final ObservableList<T> items;
    private final Function<T, String> nameFunction;
    private final Function<T, String> valueFunction;
    private final Consumer<ListProperty<T>> retrieveLogic;
    private final KeyValueTableOptions<T> options;
    private final ClipboardUtil clipboardWriter;
    /**
     * Kept as a field because its comparator can only be bound once the table exists.
     */
    private SortedList<T> sortedItems;

    @Getter
    private KeyValueTableViewModel<T> viewModel;
    private TableView<T> table;
    private TableColumn<T, String> nameColumn;
    private TableColumn<T, String> valueColumn;
    private TextField searchField;

    public KeyValueTableView(ClipboardUtil clipboardWriter, KeyValueTableOptions<T> options) {
        this.nameFunction = options.getNameFunction();
        this.valueFunction = options.getValueFunction();
        this.retrieveLogic = options.getRetrieveLogic();
        this.items = FXCollections.observableArrayList();
        this.clipboardWriter = clipboardWriter;
        this.options = options;
        // Member injection runs before setup builds the UI, with a lookup that returns null for
        // every name.
        PresenterFactory.discover().injectMembers(this, s -> null);
        setup();
    }

    private void setup() {
        // The view model's constructor already runs the loader. bindContent at the step below then
        // copies whatever it loaded and follows later changes.
        viewModel = new KeyValueTableViewModel<>(clipboardWriter, options);

        setPadding(new Insets(5, 5, 5, 5));
        // The search text is the name and value joined with no separator. For name "port" and
        // value "8080", the text tested is "port8080".
        FilterSearchHbox filterHbox = FilterSearchFactory.createFilterSearchBoxWithPredicate(
                options.getSearchFieldPromptText(),
                items,
                null,
                item -> nameFunction.apply(item) + valueFunction.apply(item),
                null);
        sortedItems = new SortedList<>(filterHbox.getFilteredList());

        if (options.isAllowRefresh()) {
            Button refreshButton = ToolbarButtons.refreshButton(Localizer.localize("Refresh"));
            refreshButton.setOnAction((e) -> {
                // Reruns the loader against the same list. The mirrored items, filter and count
                // then follow the change.
                viewModel.refresh();
            });

            filterHbox.getChildren().add(refreshButton);
        }

        setTop(filterHbox);

        // The caller's columns are reused, and their cell value factories, cell factories and
        // width bindings are replaced below.
        nameColumn = options.getColumnKey();
        valueColumn = options.getColumnValue();

        Bindings.bindContent(items, viewModel.getItems());

        // Each call wraps a freshly computed string in a read-only property that never changes. A
        // cell picks up a changed item only when the cell's value is recomputed.
        nameColumn.setCellValueFactory(features ->
                new ReadOnlyStringWrapper(nameFunction.apply(features.getValue())));
        nameColumn.setSortable(true);
        nameColumn.setCellFactory(new TableCellFactory<T, String>()
                .withText(item -> item));

        valueColumn.setCellValueFactory(features ->
                new ReadOnlyObjectWrapper<>(valueFunction.apply(features.getValue())));
        valueColumn.setSortable(true);

        valueColumn.setCellFactory(new TableCellFactory<T, String>()
                .withText(item -> item));

        // The builder's default is already null, so skipping the setter leaves compact mode
        // unbound.
        CtTableView.ObservableOptions.ObservableOptionsBuilder builder = CtTableView.ObservableOptions.builder();
        if (options.getShowCompactTables() != null) {
            builder.showCompactTables(options.getShowCompactTables());
        }

        table = new CtTableView<>(builder.build());
        table.setItems(sortedItems);
        table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        table.getColumns().add(nameColumn);
        table.getColumns().add(valueColumn);
        // Because the comparator is bound further down, this sort order makes the SortedList order
        // rows by name in the column's sort type.
        if (options.isSorted()) {
            table.getSortOrder().add(nameColumn);
        }

        // The edit column, when present, is appended as a third column.
        if (options.getEditConsumer() != null) {
            table.getColumns().add(createEditColumn());
        }

        table.setPlaceholder(options.getTablePlaceholderText());

        TableRowFactory<T> rowFactory = new TableRowFactory<T>().setContextMenuFactory(this::createContextMenu);
        table.setRowFactory(rowFactory);

        sortedItems.comparatorProperty().bind(table.comparatorProperty());
        // The width split is 30% to 70%, so a 600px table prefers 180px and 420px. The resize
        // policy then adjusts the last column.
        nameColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.3));
        valueColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.7));

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        setCenter(new OverlayTableView(table));
    }

    private ContextMenu createContextMenu(ContextMenuEvent event, T item) {
        // Empty rows have no item and show no menu.
        if (item == null) {
            return null;
        }

        ContextMenu contextMenu = new ContextMenu();

        if (options.getEditConsumer() != null) {
            MenuItem editMenuItem = new MenuItem("Edit");
            editMenuItem.setGraphic(IconSet.EDIT.getGraphicNode());
            // Edit acts on the table's current selection, while Copy acts on the row that was
            // clicked.
            editMenuItem.setOnAction(e -> editItem(table.getSelectionModel().getSelectedItem()));
            contextMenu.getItems().add(editMenuItem);
            ContextMenuHelper.addSeparatorIfNeeded(contextMenu);
        }

        MenuItem row = new MenuItem(Localizer.localize("Copy"));
        row.setOnAction(e -> {
            // Puts the clicked row on the clipboard as "name = value".
            viewModel.addRow(item);
            contextMenu.hide();
        });

        contextMenu.getItems().add(row);

        ContextMenuHelper.populateFromEvent(contextMenu, event);
        ContextMenuHelper.addTableFullCopyItem(table, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(table, contextMenu, "Copy All Summaries");

        return contextMenu;
    }

    private void editItem(T item) {
        // Callers reach this only when getEditConsumer is non-null, because both the menu item and
        // the column are created under that check.
        options.getEditConsumer().accept(item);
    }

    private TableColumn<T, ?> createEditColumn() {
        // The column's action calls editItem with the item of the row it belongs to.
        return TableSupport.createActionColumn("Edit", IconSet.EDIT,
                (item, view) -> editItem(item), null,20, 50);
    }
}
