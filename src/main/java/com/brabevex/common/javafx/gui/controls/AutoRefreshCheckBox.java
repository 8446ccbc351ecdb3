/*
 * Runs a refresh task after a delay while the Auto-refresh box is checked, with the delay in
 * seconds picked from a combo box and a small progress indicator shown during a run. Checking the
 * box schedules one run. The task's own start, success and error callbacks are wrapped, so a
 * success, or an error when repeating is set, schedules the next run; this makes a chain of
 * one-shot schedules rather than a fixed-rate timer. The chain stops when the box is unchecked,
 * when canRun() is false, or when a non-repeating run fails. The pending run is held in
 * scheduledFuture.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.util.FocusGatedAction;
import com.brabevex.common.javafx.gui.util.TaskRunner;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javafx.animation.PauseTransition;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class AutoRefreshCheckBox<T> extends HBox {
    private final CheckBox autoRefreshBox = new CheckBox("Auto-refresh");
    private final ComboBox<Integer> intervalCombo = new ComboBox<>();
    private final ProgressIndicator progressIndicator = new ProgressIndicator();
    private final FocusGatedAction<T> refreshSource;
    private final TaskRunner scheduler;
    private final boolean repeating;
    private Future<?> scheduledFuture;

    public AutoRefreshCheckBox(List<Integer> intervals, TaskRunner scheduled, FocusGatedAction<T> source, boolean repeating) {

        this.repeating = repeating;
        this.refreshSource = source;
        Objects.requireNonNull(intervals);
        this.scheduler = scheduled;

        setAlignment(Pos.CENTER);
        progressIndicator.setPrefSize(16, 16);
        progressIndicator.setVisible(false);
        intervalCombo.getItems().addAll(intervals);
        intervalCombo.setConverter(new StringConverter<>() {
            @Override
            public String toString(Integer value) {
                return value == null ? "" : value + "s";
            }

            @Override
            public Integer fromString(String string) {
                // Turns a label such as "15s" back into 15; a null or empty string gives null.
                return string == null || string.isEmpty() ? null : Integer.parseInt(string.replace("s", ""));
            }
        });
        // Preselects the first interval, so an empty list throws here.
        intervalCombo.setValue(intervals.getFirst());
        setSpacing(10);
        getChildren().addAll(autoRefreshBox, intervalCombo, progressIndicator);

        // Listen for property changes
        ChangeListener<Object> listener = (v, o, n) -> {
            // An interval change restarts the schedule only while the box is checked; otherwise
            // the new value is simply used on the next start.
            if (autoRefreshBox.isSelected()) {
                restartRefresh();
            }
        };
        autoRefreshBox.selectedProperty().addListener((o, oldValue, newValue) -> {
            if (newValue) {
                startRefresh();
            } else {
                cancelRefresh();
            }
        });
        intervalCombo.valueProperty().addListener(listener);
    }

    private void startRefresh() {
        // Cancelling first keeps at most one run pending.
        cancelRefresh();
        var refreshTask = createRefreshTask();
        // This is a one-shot delay: with 30 selected, the task runs once after 30 seconds, and any
        // later run comes from scheduleNext.
        scheduledFuture = this.scheduler.schedule(refreshTask, intervalCombo.getValue(), TimeUnit.SECONDS);
    }

    private FocusGatedAction<T> createRefreshTask() {
        var refreshTask = this.refreshSource.getTarget();

        // The existing callback is captured now and called from the wrapper, so the caller's own
        // handling still runs.
        var userOnStart = refreshTask.getOnStart();
        refreshTask.setOnStart(() -> {
            progressIndicator.setVisible(true);
            if (userOnStart != null) {
                userOnStart.run();
            }
        });

        var userOnSuccess = refreshTask.getOnSuccess();
        refreshTask.setOnSuccess((success) -> {
            // The run has finished, so this drops the future and starts hiding the indicator
            // before the next run is scheduled.
            cancelRefresh();
            if (userOnSuccess != null) {
                userOnSuccess.accept(success);
            }
            scheduleNext();
        });

        var userOnError = refreshTask.getOnError();
        refreshTask.setOnError((error) -> {
            cancelRefresh();
            if (this.repeating) {
                scheduleNext();
            } else {
                // Unchecking fires the selection listener, which also cancels.
                this.autoRefreshBox.setSelected(false);
            }

            if (userOnError != null) {
                userOnError.accept(error);
            }
        });
        return refreshTask;
    }



    private void scheduleNext() {
        // The next run is scheduled only while canRun() returns true. When it returns false the box
        // is unchecked and nothing more is scheduled.
        if (this.refreshSource.canRun()) {
            var refreshTask = createRefreshTask();
            scheduledFuture = this.scheduler.schedule(refreshTask, intervalCombo.getValue(), TimeUnit.SECONDS);
        } else{
            this.autoRefreshBox.setSelected(false);
            cancelRefresh();
        }
    }

    private void cancelRefresh() {
        if (scheduledFuture != null) {
            // Passing false lets a run that is already under way finish; only a run that has not
            // yet started is stopped.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
        // Hiding waits 500 ms, so even a quick run shows the indicator briefly.
        hideProgressAfterDelay();
    }

    private void restartRefresh() {
        cancelRefresh();
        startRefresh();
    }

    /**
     * Cancels the pending run but leaves the box checked.
     */
    public void shutdown() {
        cancelRefresh();
    }

    private void hideProgressAfterDelay() {
        var transition = new PauseTransition(Duration.millis(500));
        transition.setOnFinished(event -> progressIndicator.setVisible(false));
        transition.play();
    }

    public void setChecked(boolean b) {
        this.autoRefreshBox.setSelected(b);
    }
}
