/*
 * A table column over ConnectorTaskRow values that records the TaskTableColumns kind it was built
 * for.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table;

import javafx.scene.control.TableColumn;

public final class TaskColumn<T> extends TableColumn<ConnectorTaskRow, T> {
    private final TaskTableColumns columnKind;

    public TaskColumn(TaskTableColumns columnKind) {
        this.columnKind = columnKind;
    }
}
