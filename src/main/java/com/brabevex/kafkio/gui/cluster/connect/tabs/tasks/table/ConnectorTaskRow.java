/*
 * Pairs a connector with one of its tasks to form a single tasks-table row, and builds a lowercase
 * search key from the task's id and status.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table;

import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskStatusDTO;

import java.util.Locale;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Represents a flat row in tasks table: pairs the parent connector with a single
 * {@link TaskDTO} task.
 */
@RequiredArgsConstructor
@Getter
public final class ConnectorTaskRow {
    private final ConnectorDTO connector;
    private final TaskDTO task;

    /**
     * Joins the id's connector and task values with the status id and state value, with no
     * separator, then lowercases the result in the root locale. For example, "Sink", 2, 2 and
     * "RUNNING" give "sink22running".
     */
    public String searchKey() {
        var id = task.getId();
        TaskStatusDTO status = task.getStatus();
        return  (id.getConnector() + id.getTask() + status.getId() + status.getState().getValue())
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Equality and hash use only the task, so two rows holding equal tasks under different
     * connector objects are treated as the same row.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass())
            return false;
        ConnectorTaskRow that = (ConnectorTaskRow) o;
        return Objects.equals(task, that.task);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(task);
    }

}
