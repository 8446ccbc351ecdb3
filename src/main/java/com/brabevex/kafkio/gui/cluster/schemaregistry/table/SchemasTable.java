/*
 * Shows schema registry subjects in a sortable, single-selection table with one column per
 * constant of the subject column enum, each built by a column factory. The caller passes in a
 * SortedList over the subjects. The table binds that list's comparator to its own, so header
 * clicks reorder the rows shown without touching the list underneath. Each non-empty row gets a
 * context menu, rebuilt every time it opens, with refresh, edit and delete commands. These
 * commands are tasks given this table and the contexts, and the delete task also gets the clicked
 * subject.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.table;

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
import ct.tasks.SchemaEditTask;
import ct.tasks.SchemaRefreshTask;

import java.util.Arrays;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;

public class SchemasTable extends CtTableView<SchemaSubjectDTO> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final SortedList<SchemaSubjectDTO> sortedItems;

    /**
     * The style comes from the application's view settings in the context. The fields must be
     * assigned before configure runs, because configure hands context and clusterContext to the
     * column factory.
     */
    public SchemasTable(final SortedList<SchemaSubjectDTO> theItemsMapped,
                        final AppContext context,
                        final ClusterContext clusterContext,
                        final TableSettings tableSettings) {
        super(
                CtTableView.ObservableOptions.newBuilder()
                                 .withTableStyle(context.getSettings().getViewSettings().getTableSettings())
                                 .build());

        this.context = context;
        this.clusterContext = clusterContext;
        this.sortedItems = theItemsMapped;
        configure(theItemsMapped);
    }

    private void configure(final SortedList<SchemaSubjectDTO> schemasMapped) {

        final ObservableList<TableColumn<SchemaSubjectDTO, ?>> thisColumns = getColumns();

        // Видимые поля
        final SchemaColumnFactory columnFactory = new SchemaColumnFactory(context, clusterContext);
        // Columns follow the declaration order of the subject column enum, so reordering its
        // constants reorders the table; each factory call also receives this table.
        final List<TableColumn<SchemaSubjectDTO, ?>> schemaColumns =
                Arrays.stream(SchemaColumnType.SchemaColumn.values())
                      .<TableColumn<SchemaSubjectDTO, ?>>map(columnType -> columnFactory.createColumn(new SchemaColumnType(columnType), this))
                      .toList();

        // добавляем ктрлки в таблицу
        thisColumns.addAll(schemaColumns);

        /// apply table settings
        // column resize policy
        setColumnResizePolicy(CtTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // clear sort
        getSortOrder().clear();
        // Clearing the sort order first leaves the SortedList in source order until a header is
        // clicked. After binding, its comparator follows the table and can no longer be set
        // directly.
        schemasMapped.comparatorProperty()
                     .bind(comparatorProperty());
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(schemasMapped);
        setPlaceholder(new Label("No schemas to display; is a schema registry configured?"));
        // The row factory passes each row's item to buildContextMenu, so the menu is tied to
        // whichever subject was right-clicked.
        setRowFactory(new TableRowFactory<SchemaSubjectDTO>()
                              .setContextMenuFactory(this::buildContextMenu));
    }

    private ContextMenu buildContextMenu(final ContextMenuEvent contextMenuEvent,
                                         final SchemaSubjectDTO tableDto) {
        // Empty rows have no item and get no menu at all.
        if (tableDto == null) {
            return null;
        }

        final ContextMenu contextMenu = new ContextMenu();
        /// Регистрируем команды в меню
        final var menuItemHelper = new SummaryHelper(AppIcons.instance());
        // Refresh and edit are built without the row item, while delete is handed the clicked
        // subject; a separator keeps refresh apart from the two editing commands.
        contextMenu.getItems()
                   .addAll(menuItemHelper.createMenuItem("refreshSchemaMenuItem",
                                            MenuAction.REFRESH,
                                            new SchemaRefreshTask(this, context, clusterContext)),
                           new SeparatorMenuItem(),
                           menuItemHelper.createMenuItem("editSchemaMenuItem",
                                            MenuAction.SCHEMA_EDIT,
                                            new SchemaEditTask(this, context, clusterContext, true)),
                           menuItemHelper.createMenuItem("deleteSchemaMenuItem",
                                            MenuAction.SCHEMA_DELETE,
                                            new SchemaDeleteTask(this, context, clusterContext, tableDto)
                           ));
        // set menu style
        contextMenu.getStyleClass()
                   .add("context-menu");

        // populate from event and add other list command to context menu
        ContextMenuHelper.populateFromEvent(contextMenu, contextMenuEvent);
        // Copy entries come from shared helpers and are added after the schema commands, under the
        // labels given here.
        ContextMenuHelper.addTableFullCopyItem(this, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(this, contextMenu, "Copy All Summaries");

        return contextMenu;
    }
}
