/*
 * Typed JavaFX table column for broker log directory rows that holds the column model it was built
 * from.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.logdirs;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerLogDirDTO;

import javafx.scene.control.TableColumn;

public final class LogDirColumn<T> extends TableColumn<BrokerLogDirDTO, T> {

    private final LogDirColumnModel model;

    public LogDirColumn(final LogDirColumnModel model) {
        this.model = model;
    }

}
