/*
 * Holds a unit of work with its callbacks, observable status, caption, progress and a cancel flag.
 * run() executes the work on the calling thread, records that thread so cancelTask can interrupt
 * it, and posts onStart, then onSuccess or onError, then onFinished through FxRunner. status,
 * progress and cancelled are only written through FxRunner.runOnFxThread; caption is exposed
 * directly.
 */
package com.brabevex.common.javafx.gui.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import lombok.Getter;
import lombok.Setter;

/**
 * Work for a background thread, with callbacks that run on the JavaFX thread: onStart before the
 * work, then onSuccess with its result or onError with its exception. A {@link TaskRunner} runs it
 * through {@link #run()}. The work is a callable, or an override of {@link #call()} or
 * {@link #doWork()}.
 */
public class BackgroundTask<V> {

	/**
	 * Null for subclasses built with the no-argument constructor, which must then override call or
	 * doWork.
	 */
	private final Callable<V> callable;

	@Getter
	@Setter
	private Runnable onStart;

	@Getter
	@Setter
	private Consumer<V> onSuccess;

	@Getter
	@Setter
	private Consumer<Exception> onError;

	private Runnable onFinished;

	private final StringProperty status = new SimpleStringProperty(this, "status", "");
	private final StringProperty caption = new SimpleStringProperty(this, "caption", "");
	/**
	 * -1 means indeterminate progress; it is the start value and what setProgress gives for a
	 * non-positive max.
	 */
	private final DoubleProperty progress = new SimpleDoubleProperty(this, "progress", -1);
	private final BooleanProperty cancelled = new SimpleBooleanProperty(this, "cancelled", false);

	/**
	 * Volatile because run writes these on the worker thread while other threads read them through
	 * isDone, isStopped and cancel.
	 */
	private volatile boolean done;
	private volatile boolean stopped;
	/**
	 * Set only while run is executing, so cancelTask interrupts nothing before or after a run.
	 */
	private volatile Thread worker;

	public BackgroundTask() {
		this(null);
	}

	private BackgroundTask(Callable<V> callable) {
		this.callable = callable;
	}

	public static <V> BackgroundTask<V> of(Callable<V> callable) {
		return new BackgroundTask<>(callable);
	}

	public static <V> BackgroundTask<V> create(Callable<V> callable) {
		return of(callable);
	}

	public static <V> BackgroundTask<V> fromCallable(Callable<V> callable) {
		return of(callable);
	}

	public V call() throws Exception {
		return doWork();
	}

	public V doWork() throws Exception {
		if (callable == null) {
			throw new IllegalStateException("No work given for this task");
		}
		return callable.call();
	}

	/**
	 * Runs the work on the calling thread and hands the outcome to the callbacks.
	 *
	 * @return the result, or null when the work failed
	 */
	public final V run() {
		worker = Thread.currentThread();
		// Reset at each start, so one task object can be run again; the cancelled property is not
		// reset.
		done = false;
		stopped = false;
		try {
			if (onStart != null) {
				FxRunner.runOnFxThread(onStart);
			}
			final V result = call();
			done = true;
			if (onSuccess != null) {
				FxRunner.runOnFxThread(() -> onSuccess.accept(result));
			}
			return result;
		} catch (Exception e) {
			// Failure also counts as done; the method returns null, so a failure and a null result
			// look alike to the caller.
			done = true;
			if (onError != null) {
				FxRunner.runOnFxThread(() -> onError.accept(e));
			}
			return null;
		} finally {
			// Cleared in finally so a later cancelTask does not interrupt the thread once this
			// task has ended; an Error thrown by the work skips both callbacks but still reaches
			// this block.
			worker = null;
			if (onFinished != null) {
				FxRunner.runOnFxThread(onFinished);
			}
		}
	}

	public BackgroundTask<V> onStart(Runnable action) {
		this.onStart = action;
		return this;
	}

	public BackgroundTask<V> onSuccess(Consumer<V> action) {
		this.onSuccess = action;
		return this;
	}

	public BackgroundTask<V> onError(Consumer<Exception> action) {
		this.onError = action;
		return this;
	}

	/**
	 * Runs on the JavaFX thread after the success or error callback.
	 */
	public BackgroundTask<V> onFinished(Runnable action) {
		this.onFinished = action;
		return this;
	}

	public BackgroundTask<V> onFailure(Consumer<Exception> action) {
		return onError(action);
	}

	public void setErrorHandler(Consumer<Exception> action) {
		this.onError = action;
	}

	public Future<?> schedule(TaskRunner runner, long delay, TimeUnit unit) {
		return runner.schedule(this, delay, unit);
	}

	public void setStatus(String message) {
		FxRunner.runOnFxThread(() -> status.set(message));
	}

	public ObservableValue<String> statusMessage() {
		return status;
	}

	public StringProperty captionProperty() {
		return caption;
	}

	public void setProgress(long workDone, long max) {
		// For example, setProgress(3, 12) gives 0.25; a max of 0 gives -1 instead of dividing by
		// zero.
		final double value = max <= 0 ? -1 : (double) workDone / max;
		FxRunner.runOnFxThread(() -> progress.set(value));
	}

	public BooleanProperty cancelledProperty() {
		return cancelled;
	}

	/**
	 * Marks the task cancelled and interrupts its worker thread.
	 */
	public void cancelTask() {
		stopped = true;
		FxRunner.runOnFxThread(() -> cancelled.set(true));
		final Thread thread = worker;
		if (thread != null) {
			thread.interrupt();
		}
	}

	public boolean cancel() {
		cancelTask();
		// True when the work had not finished at the time of the call; it does not tell whether
		// the interrupt stopped it.
		return !done;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Nothing reads the mark: whether a mask waits for the task depends only on how it is run.
	 */
	public BackgroundTask<V> markBackground() {
		return this;
	}
}
