package com.brabevex.kafkio.gui;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.MaskerManager;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.TaskRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Runs background tasks on a pool of daemon threads. The run forms also mask the main window, or
 * the given node's pane, with a message until the task has finished.
 */
public class AppTaskRunner implements TaskRunner {

    private final ScheduledExecutorService executor;
    private final Set<Future<?>> futures = ConcurrentHashMap.newKeySet();

    public AppTaskRunner() {
        AtomicInteger count = new AtomicInteger();
        executor = new ScheduledThreadPoolExecutor(4, runnable -> {
            Thread thread = new Thread(runnable, "task-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public <V> Future<?> submit(BackgroundTask<V> task) {
        return track(executor.submit(task::run));
    }

    @Override
    public <V> Future<?> schedule(BackgroundTask<V> task, long delay, TimeUnit timeUnit) {
        return track(executor.schedule(task::run, delay, timeUnit));
    }

    @Override
    public void cancelAll() {
        futures.forEach(future -> future.cancel(true));
        futures.clear();
    }

    public void run(String message, BackgroundTask<?> task) {
        run(message, task, false);
    }

    /**
     * Runs the task while the main window is masked with the message.
     */
    public void run(String message, BackgroundTask<?> task, boolean cancelable) {
        masker().maskMainWithCancel(message, task, cancelable);
    }

    /**
     * Runs the task while the node's pane is masked with the message.
     */
    public void run(Node node, String message, BackgroundTask<?> task, boolean cancelable) {
        Parent pane = node instanceof Parent parent ? parent : node.getParent();
        masker().maskParentPane(pane, message, task, cancelable);
    }

    /**
     * Runs the task while the pane is covered by a mask with the message.
     */
    public void runWithOverlay(Parent pane, String message, BackgroundTask<?> task, boolean cancelable) {
        run(pane, message, task, cancelable);
    }

    public void runWithProgress(String message, BackgroundTask<?> task) {
        run(message, task);
    }

    public void runWithProgress(Node node, String message, BackgroundTask<?> task, boolean cancelable) {
        run(node, message, task, cancelable);
    }

    private Future<?> track(Future<?> future) {
        futures.removeIf(Future::isDone);
        futures.add(future);
        return future;
    }

    // looked up when needed: the masker manager is built on this runner
    private static MaskerManager masker() {
        return Injector.instantiateModelOrService(MaskerManager.class);
    }
}
