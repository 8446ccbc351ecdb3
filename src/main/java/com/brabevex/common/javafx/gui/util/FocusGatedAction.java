/*
 * A background task base that reports whether its owner's window has focus. Subclasses supply a
 * refresh target and a run condition.
 */
package com.brabevex.common.javafx.gui.util;

import javafx.scene.Parent;

import ct.refresh.RefreshTask;

/**
 * Gated action.
 */
public abstract class FocusGatedAction<V> extends BackgroundTask<V> {

	private final Parent owner;

	public FocusGatedAction(final Parent owner) {
		this.owner = owner;
	}

	public abstract RefreshTask getTarget();

	public final boolean isWindowFocused() {
		// A null owner counts as focused. A node that is not yet in a scene or window counts as
		// unfocused.
		return owner == null || owner.getScene() != null && owner.getScene().getWindow() != null && owner.getScene().getWindow().isFocused();
	}

	public abstract boolean canRun();
}
