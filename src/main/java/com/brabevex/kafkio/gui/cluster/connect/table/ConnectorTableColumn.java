/*
 * A table column over ConnectorInfo rows with cell type T, which keeps the ConnectorColumnSpec it
 * was built from.
 */
package com.brabevex.kafkio.gui.cluster.connect.table;

import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorInfo;

import javafx.scene.control.TableColumn;

public final class ConnectorTableColumn<T> extends TableColumn<ConnectorInfo, T> {

    private final ConnectorColumnSpec spec;

    public ConnectorTableColumn(ConnectorColumnSpec spec) {
        this.spec = spec;
    }
}
