/*
 * A TableColumn over consumer-group rows that keeps the ConsumerColumn definition it was built
 * from.
 */
package com.brabevex.kafkio.gui.cluster.consumer.table;

import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;

import javafx.scene.control.TableColumn;

public final class ConsumerTableColumn<T> extends TableColumn<ConsumerGroupInfo, T> {


    private final ConsumerColumn definition;

    public ConsumerTableColumn(ConsumerColumn definition) {
        this.definition = definition;
    }
}
