package com.brabevex.common.javafx.gui.util;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Interface for configuring or otherwise interacting with something that consumes JavaFX background tasks.
 */
public interface TaskRunner {

	/**
	 * Schedule a task for execution.
	 * @param  <V>  The type of value of the task.
	 * @param  task The task.
	 * @return      A future that can be used to control the task or await a value.
	 */
	<V> Future<?> submit(BackgroundTask<V> task);

	/**
	 * Schedule a task after a given amount of time.
	 * @param  <V>      The type of value of the task.
	 * @param  task     The task.
	 * @param  delay    The amount of time.
	 * @param  timeUnit The unit of the amount of time.
	 * @return          A future that can be used to control the task or await a value.
	 */
	<V> Future<?> schedule(BackgroundTask<V> task, long delay, TimeUnit timeUnit);

	/**
	 * Cancel all tasks in this scheduler. This scheduler should remain in an open state.
	 */
	void cancelAll();

	/**
	 * Run a task while the main window is masked with a message.
	 */
	void run(String message, BackgroundTask<?> task);

	void run(String message, BackgroundTask<?> task, boolean cancelable);

	/**
	 * Run a task while the pane of a node is masked with a message.
	 */
	void run(javafx.scene.Node node, String message, BackgroundTask<?> task, boolean cancelable);

	void runWithProgress(String message, BackgroundTask<?> task);

	void runWithProgress(javafx.scene.Node node, String message, BackgroundTask<?> task, boolean cancelable);
}
