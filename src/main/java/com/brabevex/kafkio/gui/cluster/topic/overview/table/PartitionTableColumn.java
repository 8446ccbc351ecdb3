/*
 * A table column over PartitionModel rows with cell type T that keeps the PartitionColumnSpec it
 * was built from.
 */
package com.brabevex.kafkio.gui.cluster.topic.overview.table;

import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;

import javafx.scene.control.TableColumn;

public final class PartitionTableColumn<T> extends TableColumn<PartitionModel, T> {

    private final PartitionColumnSpec spec;

    public PartitionTableColumn(final PartitionColumnSpec spec) {
        this.spec = spec;
    }

}
