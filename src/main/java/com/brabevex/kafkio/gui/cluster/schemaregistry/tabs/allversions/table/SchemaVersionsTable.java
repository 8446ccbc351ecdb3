/*
 * Shows schema version entries in a single-selection table, with columns from the version column
 * factory in the order of the version column enum. It binds the caller's SortedList comparator to
 * its own, so header clicks sort the visible rows. Each non-empty row gets a context menu, built
 * when it opens, whose only schema command deletes the clicked entry's version.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableRowFactory;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.settings.TableSettings;
import ct.tasks.SchemaDeleteTask;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;

public class SchemaVersionsTable extends CtTableView<SchemaSubjectDTO> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final SortedList<SchemaSubjectDTO> sortedItems;
    private long version;
    private String filter;

    public SchemaVersionsTable(final SortedList<SchemaSubjectDTO> theItemsMapped,
                               final AppContext context,
                               final ClusterContext clusterContext,
                               final TableSettings tableSettings) {
        // The style comes from the application's view settings in the context, as in the subject
        // table.
        super(
                CtTableView.ObservableOptions.newBuilder()
                                 .withTableStyle(context.getSettings().getViewSettings().getTableSettings())
                                 .build());

        this.context = context;
        this.clusterContext = clusterContext;
        this.sortedItems = theItemsMapped;

        final ObservableList<TableColumn<SchemaSubjectDTO, ?>> thisColumns = getColumns();

        // Видимые поля
        final SchemaVersionColumnFactory columnFactory = new SchemaVersionColumnFactory(context, clusterContext);
        final SchemaVersionsTable thisTable = this;
        final List<TableColumn<SchemaSubjectDTO, ?>> viewColumns = new ArrayList<>();
        // One definition per enum constant, so column order follows declaration order; the
        // factory's view and delete actions use this table as owner of what they open.
        for (SchemaVersionColumnDef.SchemaVersionColumnType colType : SchemaVersionColumnDef.SchemaVersionColumnType.values()) {
            SchemaVersionColumnDef def = new SchemaVersionColumnDef(colType);
            viewColumns.add(columnFactory.createColumn(def, thisTable));
        }

        // добавляем ктрлки в таблицу
        thisColumns.addAll(viewColumns);

        /// apply table settings
        // column resize policy
        setColumnResizePolicy(CtTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // clear sort
        getSortOrder().clear();
        // With the sort order cleared, rows start in source order; after binding, the SortedList's
        // comparator tracks the table's and cannot be set directly.
        theItemsMapped.comparatorProperty()
                      .bind(comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(theItemsMapped);
        setPlaceholder(new Label("No schema versions to display..."));
        // The row factory passes each row's item to buildContextMenu, so the menu acts on the
        // right-clicked entry.
        setRowFactory(new TableRowFactory<SchemaSubjectDTO>()
                              .setContextMenuFactory(this::buildContextMenu));
    }

    private ContextMenu buildContextMenu(final ContextMenuEvent contextMenuEvent,
                                         final SchemaSubjectDTO tableDto) {
        // Empty rows have no item and get no menu.
        if (tableDto == null) {
            return null;
        }

        final ContextMenu contextMenu = new ContextMenu();
        /// Регистрируем команды в меню
        final var menuItemHelper = new SummaryHelper(AppIcons.instance());
        // The delete task gets the entry and its version as read when the menu opens, so it
        // targets the right-clicked row's version.
        contextMenu.getItems()
                   .addAll(
                           menuItemHelper.createMenuItem("deleteSchemaMenuItem",
                                            MenuAction.SCHEMA_DELETE_VERSION,
                                            new SchemaDeleteTask(this,
                                                  context,
                                                  clusterContext,
                                                  tableDto,
                                                  tableDto.getVersion())));
        // set menu style
        contextMenu.getStyleClass()
                   .add("context-menu");

        // populate from event and add other list command to context menu
        ContextMenuHelper.populateFromEvent(contextMenu, contextMenuEvent);
        // Shared copy entries are added after the delete command, under the labels given here.
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }
}
