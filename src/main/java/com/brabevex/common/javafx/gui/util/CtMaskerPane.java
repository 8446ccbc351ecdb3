package com.brabevex.common.javafx.gui.util;

import com.google.common.base.Strings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.HeaderBar;
import javafx.scene.layout.HeaderDragType;
import javafx.util.Subscription;

import lombok.Generated;

import org.controlsfx.control.MaskerPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Masker pane that shows the message of a background task and an optional cancel link.
 */
public class CtMaskerPane extends MaskerPane {

	@Generated
	private static final Logger LOG = LoggerFactory.getLogger(CtMaskerPane.class);

	private final BooleanProperty cancelled = new SimpleBooleanProperty(false);

	private final BooleanProperty canCancel = new SimpleBooleanProperty(false);

	private BackgroundTask<?> task = null;

	private Subscription taskSubscription = null;

	/**
	 * Constructor.
	 */
	public CtMaskerPane() {
		super();

		setSkin(new MaskerPaneSkin(this));
		cancelled.addListener((value, oldValue, newValue) -> {
			if (Boolean.TRUE.equals(newValue && task != null) && canCancel.get()) {
				if (task != null) {
					this.task.cancelTask();
				} else {
					LOG.warn("Cancel requested but task is null");
				}
				task = null;
			}
		});

		// Make HeaderBar drag possible on top of this component
		HeaderBar.setDragType(this, HeaderDragType.TRANSPARENT_SUBTREE);
	}

	/**
	 * Setup mask pane cancel.
	 * @param canCancel true if masker page should show a cancel link
	 */
	public void setCanCancel(final boolean canCancel) {
		if (canCancel) {
			this.getStyleClass().add("masker-pane-cancel");
		} else {
			this.getStyleClass().removeAll("masker-pane-cancel");
		}
		this.canCancel.set(canCancel);
	}

	/**
	 * Setup task to monitor message changes that are shown to the user while task is executing.
	 * @param task background task to be executed
	 */
	public void setTask(final BackgroundTask<?> task) {
		if (this.taskSubscription != null) {
			this.taskSubscription.unsubscribe();
		}
		if (task != null) {
			this.task = task;
			this.taskSubscription = task.statusMessage().subscribe(this::handleTaskUpdated);
		}
	}

	@Generated
	public BooleanProperty cancelledProperty() {
		return cancelled;
	}

	@Generated
	public BooleanProperty canCancelProperty() {
		return canCancel;
	}

	/**
	 * Show a non-empty task message as the masker text.
	 * @param newValue new task message
	 */
	private void handleTaskUpdated(final String newValue) {
		if (!Strings.isNullOrEmpty(newValue)) {
			FxRunner.runOnFxThread(() -> setText(newValue));
		}
	}
}
