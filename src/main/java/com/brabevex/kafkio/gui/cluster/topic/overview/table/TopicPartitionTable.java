/*
 * A single-selection table that lists a topic's partitions. The constructor reads the
 * compact-table setting from the AppContext and builds every column through PartitionTableColumns.
 * It installs a row factory and uses the given observable list directly as the table's items, so
 * the rows follow changes made to that list.
 */
package com.brabevex.kafkio.gui.cluster.topic.overview.table;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;

import ui.cells.TableRowFactory;
import ct.settings.TableSettings;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;

public class TopicPartitionTable extends CtTableView<PartitionModel> {

    private final DialogService dialogService;

    private final MaskedTaskRegistry taskRegistry;

    private final ClipboardUtil clipboard;

    private final TaskRunner taskRunner;

    private final AppContext appContext;

    private final List<PartitionModel> partitions;

    private long rowLimit;

    private String filter;

    public TopicPartitionTable(final ObservableList<PartitionModel> partitions, final AppContext appContext, final TableSettings settingsAdapter) {
        // Compact display is taken from the settings once, at construction, and does not follow
        // later setting changes.
        super(CtTableView.ObservableOptions.newBuilder()
                .showCompactTables(appContext.settings().table().isCompact())
                .build());
        dialogService = appContext.dialogs();
        this.appContext = appContext;
        taskRegistry = appContext.taskRegistry();
        this.partitions = partitions;
        clipboard = appContext.clipboard();
        taskRunner = appContext.taskRunner();

        // one column per partition column kind, in enum order
        final List<PartitionTableColumn<?>> columns = new ArrayList<>();
        for (final PartitionColumnSpec.PartitionColumn column : PartitionColumnSpec.PartitionColumn.values()) {
            columns.add(PartitionTableColumns.createColumn(new PartitionColumnSpec(column)));
        }
        getColumns().addAll(columns);

        setRowFactory(new TableRowFactory<>());
        // Clearing the sort order leaves rows in the order of the supplied list until the user
        // sorts.
        getSortOrder().clear();

        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(partitions);
        // Under this constrained policy, the last column, Message Count (the last enum constant),
        // is the one that flexes to fill the remaining width.
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        setPlaceholder(new Label("No partitions to display..."));
    }


}
