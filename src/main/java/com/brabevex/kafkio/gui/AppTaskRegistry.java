package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyBinding;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

/**
 * The tasks run for background tasks; a task is active until it succeeds, fails or is cancelled.
 */
public class AppTaskRegistry implements MaskedTaskRegistry {

    private final ObservableList<Task<?>> tasks = FXCollections.observableArrayList();
    private final ObservableList<Task<?>> activeTasks = FXCollections.observableArrayList();
    private final EasyBinding<Boolean> busy = EasyBind.map(Bindings.isNotEmpty(activeTasks), busy -> busy);

    @Override
    public void bindTask(BackgroundTask<?> task, Task<?> fxTask) {
        tasks.add(fxTask);
        activeTasks.add(fxTask);
        fxTask.stateProperty().addListener((o, old, state) -> {
            if (state == Worker.State.SUCCEEDED || state == Worker.State.FAILED || state == Worker.State.CANCELLED) {
                activeTasks.remove(fxTask);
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
        return busy;
    }
}
