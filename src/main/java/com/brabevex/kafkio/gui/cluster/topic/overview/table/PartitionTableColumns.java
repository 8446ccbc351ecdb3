/*
 * Builds a configured JavaFX table column for each PartitionColumn kind. createColumn switches on
 * the spec's constant, and each case branch puts the constant's display name into a styled Text
 * header with a matching tooltip. It then sets a cell value factory that derives the cell from the
 * row's PartitionModel, and a cell factory that turns that value into text. Five columns are typed
 * Number and one, replicas, is typed String. TopicPartitionTable calls createColumn once per
 * constant.
 */
package com.brabevex.kafkio.gui.cluster.topic.overview.table;

import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.ReplicaModel;
import com.google.common.base.Joiner;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.stats.MessageCounter;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import org.slf4j.LoggerFactory;

public class PartitionTableColumns {

    static {
        LoggerFactory.getLogger(PartitionTableColumns.class);
    }

    /**
     * Returns a raw PartitionTableColumn because the branches differ in cell type, and the caller
     * collects it as PartitionTableColumn<?>. Using a Text node as the header graphic lets it take
     * the mainTable-header style class and an installed tooltip.
     */
    public static PartitionTableColumn createColumn(final PartitionColumnSpec c) {
        PartitionTableColumn result = switch (c.getValue()) {
            case PARTITION_ID -> {
                final PartitionTableColumn<Number> column = new PartitionTableColumn<>(c);
                final Text text = new Text(PartitionColumnSpec.PartitionColumn.PARTITION_ID.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(PartitionColumnSpec.PartitionColumn.PARTITION_ID.getDisplayName()));
                column.setGraphic(text);
                // The partition number is wrapped as a read-only long and shown through
                // String.valueOf.
                column.setCellValueFactory(features -> new ReadOnlyLongWrapper(features.getValue().getPartition()));
                column.setCellFactory(new TableCellFactory<PartitionModel, Number>().withText(String::valueOf));
                yield column;
            }
            case LEADER_ID -> {
                final PartitionTableColumn<Number> column = new PartitionTableColumn<>(c);
                final Text text = new Text(PartitionColumnSpec.PartitionColumn.LEADER_ID.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(PartitionColumnSpec.PartitionColumn.LEADER_ID.getDisplayName()));
                column.setGraphic(text);
                column.setCellValueFactory(features -> ValueFormat.toObservable(features.getValue().getLeader()));
                column.setCellFactory(new TableCellFactory<PartitionModel, Number>().withText(ValueFormat::formatNumber));
                yield column;
            }
            case MESSAGE_COUNT -> {
                final PartitionTableColumn<Number> column = new PartitionTableColumn<>(c);
                final Text text = new Text(PartitionColumnSpec.PartitionColumn.MESSAGE_COUNT.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(PartitionColumnSpec.PartitionColumn.MESSAGE_COUNT.getDisplayName()));
                column.setGraphic(text);
                column.setCellValueFactory(features -> {
                    // Wraps the single row in a one-element list so that the list-based
                    // MessageCounter.count yields a per-partition count; it is recomputed each
                    // time the table asks this factory for the cell's value.
                    final long value = MessageCounter.count(Collections.singletonList(features.getValue()));
                    return new ReadOnlyLongWrapper(value);
                });
                column.setCellFactory(new TableCellFactory<PartitionModel, Number>().withText(String::valueOf));
                yield column;
            }
            case NEXT_OFFSET -> {
                final PartitionTableColumn<Number> column = new PartitionTableColumn<>(c);
                final Text text = new Text(PartitionColumnSpec.PartitionColumn.NEXT_OFFSET.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(PartitionColumnSpec.PartitionColumn.NEXT_OFFSET.getDisplayName()));
                column.setGraphic(text);
                column.setCellValueFactory(features -> new ReadOnlyLongWrapper(features.getValue().getLastOffset()));
                // A null last offset is shown as -1, so a partition whose last offset is unknown
                // reads "-1" in this column.
                column.setCellValueFactory(features -> {
                    final long value = Objects.requireNonNullElse(features.getValue().getLastOffset(), -1L);
                    return new ReadOnlyLongWrapper(value);
                });
                column.setCellFactory(new TableCellFactory<PartitionModel, Number>().withText(String::valueOf));
                yield column;
            }
            case FIRST_OFFSET -> {
                final PartitionTableColumn<Number> column = new PartitionTableColumn<>(c);
                final Text text = new Text(PartitionColumnSpec.PartitionColumn.FIRST_OFFSET.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(PartitionColumnSpec.PartitionColumn.FIRST_OFFSET.getDisplayName()));
                column.setGraphic(text);
                column.setCellValueFactory(features -> {
                    // A null first offset falls back to 0, unlike the -1 used for the next offset
                    // column, so an unknown first offset reads "0".
                    final long value = Objects.requireNonNullElse(features.getValue().getFirstOffset(), 0L);
                    return new ReadOnlyLongWrapper(value);
                });
                column.setCellFactory(new TableCellFactory<PartitionModel, Number>().withText(String::valueOf));
                yield column;
            }
            case REPLICAS -> {
                final PartitionTableColumn<String> column = new PartitionTableColumn<>(c);
                final Text text = new Text(PartitionColumnSpec.PartitionColumn.REPLICAS.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(PartitionColumnSpec.PartitionColumn.REPLICAS.getDisplayName()));
                column.setGraphic(text);
                column.setCellValueFactory(features -> {
                    // Replica ids are joined in list order with ", ": replicas with ids 1, 2 and 3
                    // show "1, 2, 3", and an empty replica list shows an empty cell.
                    final List<Integer> integers = features.getValue().getReplicas().stream().map(ReplicaModel::getId).toList();
                    final String value = Joiner.on(", ").join(integers);
                    return new ReadOnlyObjectWrapper<>(value);
                });
                // The cell shows the joined string unchanged.
                column.setCellFactory(new TableCellFactory<PartitionModel, String>().withText(s -> s));
                yield column;
            }
            default -> null;
        };
        return result;
    }
}
