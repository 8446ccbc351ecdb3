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
			// next() must be called before wasReplaced() can be queried. Only the first sub-change
			// is inspected.
			c.next();
			// USE_COMPUTED_SIZE releases the fixed width so layout can compute a new one from the
			// items.
			setPrefWidth(USE_COMPUTED_SIZE);
			overflowFixRunLater(c.wasReplaced());
		});
	}

	public void overflowFixRunLater(boolean wasReplaced) {
		Subscription subscription=layoutBoundsProperty().subscribe((oldBounds, x)-> {
			// The first bounds change after the items changed is used, also when they were replaced.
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
