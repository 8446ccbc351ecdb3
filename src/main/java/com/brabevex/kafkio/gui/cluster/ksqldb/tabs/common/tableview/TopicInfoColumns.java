/*
 * Builds ksqlDB topics-table columns from a TopicInfoColumn. The switch expression covers every
 * Column constant, so it always returns a column and never returns null. The display name serves
 * as both arguments of newColumn.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import ct.settings.AppSettings;

import io.confluent.ksql.api.client.TopicInfo;

import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;

import ui.cells.TableCellFactory;

/**
 * Makes the columns of the ksqlDB topics table.
 */
public class TopicInfoColumns extends TableColumnHelper {

    private final AppSettings context;

    /**
     * The settings are stored, but the static createColumn does not read them.
     */
    public TopicInfoColumns(AppSettings context) {
        this.context = context;
    }

    public static TableColumn<TopicInfo, ?> createColumn(TopicInfoColumn columnKey) {
        String title = columnKey.getValue().getDisplayName();
        return switch (columnKey.getValue()) {
            case NAME -> {
                TableColumn<TopicInfo, String> column = newColumn(title, title);
                column.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getName()));
                column.setCellFactory(new TableCellFactory<TopicInfo, String>().withText(String::valueOf));
                yield column;
            }
            case PARTITIONS -> {
                TableColumn<TopicInfo, Number> column = newColumn(title, title);
                // No cell factory is set here, so JavaFX's default cell shows the partition count
                // through its toString.
                column.setCellValueFactory(p -> new ReadOnlyObjectWrapper<>(p.getValue().getPartitions()));
                yield column;
            }
            case REPLICAS -> {
                // one replica count per partition, e.g. "1, 1, 1"
                TableColumn<TopicInfo, String> column = newColumn(title, title);
                // An empty replica list produces an empty cell.
                column.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getReplicasPerPartition().stream()
                        .map(String::valueOf).collect(Collectors.joining(", "))));
                column.setCellFactory(new TableCellFactory<TopicInfo, String>().withText(String::valueOf));
                yield column;
            }
        };
    }
}
