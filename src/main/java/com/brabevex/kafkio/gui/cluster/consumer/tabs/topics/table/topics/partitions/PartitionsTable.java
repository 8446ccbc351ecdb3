/*
 * Lists a consumer group's position in each partition of one topic, with one row per
 * PartitionOffset. Four read-only numeric columns (partition, committed offset, latest offset,
 * lag) are built by the same helper, and each value is formatted with ValueFormat.formatNumber.
 * The table allows single selection, uses a fixed row height and sets its preferred height from
 * the row count.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics.partitions;

import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;

/**
 * Where a consumer group stands in each partition of one topic: committed offset, log end offset
 * and lag.
 */
public class PartitionsTable extends CtTableView<PartitionOffset> {

    public PartitionsTable(AppContext appContext, ClusterContext clusterContext, ObservableList<PartitionOffset> partitions) {
        super(ObservableOptions.newBuilder()
                .tableSettings(appContext.getAppSettings().getTableSettings().getTableSettings())
                .build());
        getColumns().add(column(Localizer.translate("Partition"), PartitionOffset::getPartition));
        getColumns().add(column(Localizer.translate("Current Offset"), PartitionOffset::getCurrentOffset));
        getColumns().add(column(Localizer.translate("Latest Offset"), PartitionOffset::getLatestOffset));
        getColumns().add(column(Localizer.translate("Lag"), PartitionOffset::getLag));
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        setItems(partitions);
        setPlaceholder(new Label(Localizer.translate("No partitions to display...")));
        setFixedCellSize(24);
        // The preferred height is 24 times (rows + 2), so 3 partitions give 24 × 5 = 120. The list
        // size is read only once here, so the binding follows changes to the cell size but not
        // later changes to the list.
        prefHeightProperty().bind(fixedCellSizeProperty().multiply(partitions.size() + 2));
    }

    /**
     * The getter is applied to the row in a read-only wrapper, so the cells only display values
     * and are never edited.
     */
    private static TableColumn<PartitionOffset, Number> column(String title, Function<PartitionOffset, Number> value) {
        TableColumn<PartitionOffset, Number> column = new TableColumn<>(title);
        column.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(value.apply(cell.getValue())));
        column.setCellFactory(new TableCellFactory<PartitionOffset, Number>().withText(ValueFormat::formatNumber));
        return column;
    }
}
