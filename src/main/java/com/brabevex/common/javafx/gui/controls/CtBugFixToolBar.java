package com.brabevex.common.javafx.gui.controls;

import java.util.concurrent.atomic.AtomicReference;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ToolBar;
import javafx.util.Subscription;

/**
 * ToolBar that fixes its preferred width to the laid-out width after its items change.
 */
public class CtBugFixToolBar extends ToolBar {

	final AtomicReference<Subscription> subscriptionRef = new AtomicReference<>();

	public CtBugFixToolBar() {
		super();
		getItems().addListener((final ListChangeListener.Change<? extends Node> c) -> {
			// USE_COMPUTED_SIZE releases the fixed width so layout can compute a new one from the
			// items.
			setPrefWidth(USE_COMPUTED_SIZE);
			overflowFixRunLater();
		});
	}

	public void overflowFixRunLater() {
		Subscription subscription=layoutBoundsProperty().subscribe((oldBounds, x)-> {
			if (x.getWidth() > 0.0) {
				if (subscriptionRef.get() != null) {
					subscriptionRef.get().unsubscribe(); // stop listening once the width is fixed
				}
				// Setting the preferred width keeps at least the width of all icons in the ToolBar
				// when it is resized smaller.
				setPrefWidth(x.getWidth() + 1.0);
			}
		});
		if (subscriptionRef.get() != null) {
			subscriptionRef.get().unsubscribe(); 	// there might have been a previous subscription
		}
		// Kept so that the next call, or the callback itself, can cancel this subscription.
		subscriptionRef.set(subscription);
	}

}
