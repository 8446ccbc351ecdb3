/*
 * Builds the column list for the topic settings table, one column per TopicColumn constant in
 * declaration order. Each constant is wrapped in a TopicColumnState and dispatched on its value.
 * The four data columns read a TopicSetting field into a read-only string cell. The search and
 * edit columns are action columns: one opens a web search in the browser from the app context, the
 * other passes the row to the edit callback given at construction.
 */
package com.brabevex.kafkio.gui.cluster.topic.settings.table;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.TableColumnHelper;
import com.brabevex.kafkio.gui.cluster.topic.settings.table.TopicColumnState.TopicColumn;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;

import ct.browser.BrowserLauncher;
import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.services.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TopicSettingsColumns extends TableColumnHelper {

    private final AppContext context;
    private final AppServices service;
    /**
     * Receives the setting of the row whose edit button is pressed; the caller decides what
     * editing does.
     */
    private final Consumer<TopicSetting> editHandler;

    public TopicSettingsColumns(AppContext appCtx,
                                AppServices service,
                                Consumer<TopicSetting> editHandler) {
        this.context = appCtx;
        this.service = service;
        this.editHandler = editHandler;
    }

    /**
     * Builds new column instances on every call, so each call's result can be attached to its own
     * table.
     */
    public final List<TableColumn<TopicSetting, ?>> createColumns() {
        List<TableColumn<TopicSetting, ?>> columns = new ArrayList<>();

        // Column order on screen follows the enum order: Name, Value, Source, Read Only, Search,
        // Edit.
        for (TopicColumn columnType : TopicColumn.values()) {
            ColumnState<TopicColumn> columnState = new TopicColumnState(columnType);
            TableColumn<TopicSetting, ?> column = null;
            switch (columnState.getValue()) {
                case NAME -> {
                    TableColumn<TopicSetting, String> nameColumn =
                            createColumn(TopicColumn.NAME.getDisplayName(), TopicColumn.NAME.getDisplayName());
                    nameColumn.setCellValueFactory(t -> new ReadOnlyStringWrapper(t.getValue().getName()));
                    // Only the name column sets a preferred width; the others keep their default
                    // width.
                    nameColumn.setPrefWidth(60.0);
                    nameColumn.setCellFactory(new TableCellFactory<TopicSetting, String>()
                            .withText(String::valueOf));
                    column = nameColumn;
                }
                case VALUE -> {
                    TableColumn<TopicSetting, String> valueColumn =
                            createColumn(TopicColumn.VALUE.getDisplayName(), TopicColumn.VALUE.getDisplayName());
                    valueColumn.setCellValueFactory(t -> new ReadOnlyStringWrapper(t.getValue().getValue()));
                    valueColumn.setCellFactory(new TableCellFactory<TopicSetting, String>()
                            .withText(String::valueOf));
                    column = valueColumn;
                }
                case SOURCE -> {
                    TableColumn<TopicSetting, String> sourceColumn =
                            createColumn(TopicColumn.SOURCE.getDisplayName(), TopicColumn.SOURCE.getDisplayName());
                    // Shows the source's name() verbatim, without translation.
                    sourceColumn.setCellValueFactory(t -> new ReadOnlyStringWrapper(t.getValue().getSource().name()));
                    sourceColumn.setCellFactory(new TableCellFactory<TopicSetting, String>()
                            .withText(String::valueOf));
                    column = sourceColumn;
                }
                case READ_ONLY -> {
                    TableColumn<TopicSetting, String> readOnlyColumn =
                            createColumn(TopicColumn.READ_ONLY.getDisplayName(), TopicColumn.READ_ONLY.getDisplayName());
                    // Turns the boolean into text with the shared ValueFormat formatter, so this
                    // column holds strings and sorts them as text.
                    readOnlyColumn.setCellValueFactory(t -> new ReadOnlyStringWrapper(ValueFormat.formatBoolean(
                            t.getValue().isReadOnly()
                    )));
                    readOnlyColumn.setCellFactory(new TableCellFactory<TopicSetting, String>()
                            .withText(String::valueOf));
                    column = readOnlyColumn;
                }
                case SEARCH_ONLINE -> {
                    column = TableSupport.createActionColumn("Search",
                            IconSet.WWW, (selectedRecord, table) -> {
                                BrowserLauncher browser = this.context.getBrowserLauncher();
                                // The query is the fixed words "kafka topic" followed by the raw
                                // setting name, so retention.ms gives "kafka topic retention.ms";
                                // the text is joined as-is, spaces included, with no URL encoding
                                // here.
                                String url = "http://www.google.com/search?q=kafka topic " + selectedRecord.getName();
                                DialogService owner = this.context.getDialogService();
                                this.context.getServices().getBrowserSettings();
                                // The browser launcher and dialog service are looked up from the
                                // context on each click rather than kept in fields.
                                browser.openUrl(url, owner);
                            }, null, 20.0, 50.0);
                    withHeader(TopicColumn.SEARCH_ONLINE.getDisplayName(), TopicColumn.SEARCH_ONLINE.getDisplayName(),
                            column);
                }
                case EDIT -> {
                    column = TableSupport.createActionColumn(TopicColumn.EDIT.getDisplayName(),
                            IconSet.EDIT, (x, y) -> editHandler.accept(x),
                            TopicSetting::isReadOnly, 20.0, 50.0);
                    withHeader(TopicColumn.EDIT.getDisplayName(), TopicColumn.EDIT.getDisplayName(), column);
                }
            }
            // The switch has no default branch, so a constant added without a case leaves column
            // null; this check skips it rather than adding a null column.
            if (column != null) {
                columns.add(column);
            }
        }
        return columns;
    }
}
