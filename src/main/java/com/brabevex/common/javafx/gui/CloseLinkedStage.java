/*
 * A Stage that closes itself when its owner stage gets a close request or stops showing. Both
 * listeners are attached in the constructor and detached in hide, which close also goes through,
 * so a closed linked stage is no longer referenced by the owner's filter or subscription.
 */
package com.brabevex.common.javafx.gui;

import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Subscription;

public final class CloseLinkedStage extends Stage {

    private final Stage ownerStage;
    private final Subscription showingSubscription;
    private final EventHandler<WindowEvent> closeRequestFilter;

    public CloseLinkedStage(Stage ownerStage) {
        this.ownerStage = ownerStage;
        // Added as an event filter, so it runs before any close-request handlers on the owner.
        closeRequestFilter = e -> this.close();
        ownerStage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, closeRequestFilter);
        showingSubscription = ownerStage.showingProperty().subscribe(showing -> {
            if (!showing) {
                this.close();
            }
        });
    }

    @Override
    public final void hide() {
        ownerStage.removeEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, closeRequestFilter);
        showingSubscription.unsubscribe();
        super.hide();
    }
}
