/*
 * Table column for broker rows that keeps the BrokerColumnType it was built for;
 * BrokerColumnFactory creates these.
 */
package com.brabevex.kafkio.gui.cluster.broker.table;

import ct.broker.BrokerAndCluster;

import javafx.scene.control.TableColumn;

public final class BrokerColumn<T> extends TableColumn<BrokerAndCluster, T> {
    private final BrokerColumnType column;

    public BrokerColumn(BrokerColumnType column) {
        this.column = column;
    }
}
