/*
 * Records the FX tasks handed to bindTask in two lists, one of all tasks and one of those still
 * running, and derives a busy flag from the second. A task leaves the active list once it stops
 * running in a terminal state. Cancelling the BackgroundTask cancels its FX task. The list of all
 * tasks is only appended to here.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyBinding;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

/**
 * The tasks the application ran under a mask, and those still running.
 */
public class AppTaskRegistry implements MaskedTaskRegistry {

    private final ObservableList<Task<?>> tasks = FXCollections.observableArrayList();
    private final ObservableList<Task<?>> activeTasks = FXCollections.observableArrayList();

    @Override
    public void bindTask(BackgroundTask<?> task, Task<?> fxTask) {
        tasks.add(fxTask);
        activeTasks.add(fxTask);
        fxTask.runningProperty().subscribe(running -> {
            Worker.State state = fxTask.getState();
            // The subscription also fires with the current value, when the task is still READY and
            // not running; that state is not terminal, so the task stays active until it reaches
            // SUCCEEDED, FAILED or CANCELLED.
            if (!running && (state == Worker.State.SUCCEEDED || state == Worker.State.FAILED
                    || state == Worker.State.CANCELLED)) {
                activeTasks.remove(fxTask);
            }
        });
        task.cancelledProperty().subscribe(cancelled -> {
            if (cancelled) {
                fxTask.cancel();
            }
        });
    }

    @Override
    public ObservableList<Task<?>> getTasks() {
        return tasks;
    }

    @Override
    public ObservableList<Task<?>> getActiveTasks() {
        return activeTasks;
    }

    @Override
    public EasyBinding<Boolean> busyBinding() {
        // With two bound tasks of which one has succeeded, the list still holds one, so the
        // binding is true; it turns false when the second one finishes.
        return EasyBind.wrapList(activeTasks).reduce(active -> active.findAny().isPresent());
    }
}
