package com.brabevex.kafkio.gui.cluster.topic.consumers.table;

import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;

import javafx.scene.control.TableColumn;

/**
 * Represents a column within the topic consumers table.
 * Besides being a JavaFX table column it also
 * holds the {@link ConsumerColumnSpec} with the column state
 * information.
 */
public final class ConsumerTableColumn<T> extends TableColumn<ConsumerGroupInfo, T> {

    private final ConsumerColumnSpec columnSpec;

    /**
     * Row type is always ConsumerGroupInfo. T is the cell value type set up by
     * ConsumerColumnFactory.
     */
    public ConsumerTableColumn(ConsumerColumnSpec columnSpec) {
        super();
        this.columnSpec = columnSpec;
    }

}
