/*
 * Shows a styled text label in a non-detachable popover that hides itself 1.5 seconds after each
 * time it is shown, or earlier through auto-hide.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

public final class ErrorPopOver extends PopOver {

    /**
     * Read only when the constructor builds the timeline, so changing it later does not change the
     * delay.
     */
    private Duration displayDuration = Duration.seconds(1.5);

    private ErrorPopOver(Node contentNode) {
        super(contentNode);
        setDetachable(false);
        setAutoFix(true);
        setAutoHide(true);

        final Timeline timeline = new Timeline(new KeyFrame(displayDuration, event -> this.hide()));
        timeline.setCycleCount(1);
        this.showingProperty().addListener((o, oldValue, newValue) -> {
            if (newValue) {
                timeline.play();
            }
        });
    }

    public static ErrorPopOver createWithText(String text) {
        Label label = new Label(text);
        label.getStyleClass().add("default-popup-text");
        return new ErrorPopOver(label);
    }
}
