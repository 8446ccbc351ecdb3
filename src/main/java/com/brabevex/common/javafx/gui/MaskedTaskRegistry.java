package com.brabevex.common.javafx.gui;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.tobiasdiez.easybind.EasyBinding;

import javafx.collections.ObservableList;
import javafx.concurrent.Task;

/**
 * Provides access to running and registered tasks and a method for binding
 * {@link BackgroundTask} to a JavaFX {@link Task}.
 */
public interface MaskedTaskRegistry {
    /**
     * Binds a background task to a JavaFX task.
     * @param task the background task to run
     * @param fxTask the FX task
     */
    void bindTask(BackgroundTask<?> task, Task<?> fxTask);

    /**
     * Observable lists, so UI elements can bind to them instead of polling.
     */
    ObservableList<Task<?>> getTasks();

    ObservableList<Task<?>> getActiveTasks();

    /**
     * Exposed as a binding so controls can follow the busy state directly.
     */
    EasyBinding<Boolean> busyBinding();
}
