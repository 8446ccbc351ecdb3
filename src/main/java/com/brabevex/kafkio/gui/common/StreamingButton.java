/*
 * Provides a stop-stream split button that is visible and enabled only while the given consuming
 * flag is true and pulses its opacity during that time. Its menu offers a toggle whose checked
 * state is copied into soundsProperty.
 */
package com.brabevex.kafkio.gui.common;

import com.brabevex.kafkio.gui.icon.IconLoader;

import javafx.animation.FadeTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.util.Duration;

import lombok.Getter;

public class StreamingButton extends SplitMenuButton {

    @Getter
    private BooleanProperty soundsProperty = new SimpleBooleanProperty(false);

    public StreamingButton(BooleanProperty consuming) {
        setText("Stop Stream");
        disableProperty().bind(consuming.not());

        visibleProperty().bind(consuming);

        getStyleClass().add("overlayed");

        //fancy highlight effect
        FadeTransition highLight = new FadeTransition(Duration.seconds(1), this);
        highLight.setFromValue(1.0);
        highLight.setToValue(0.5);
        highLight.setCycleCount(FadeTransition.INDEFINITE);
        highLight.setAutoReverse(true);
        // subscribe runs at once with the current value, so the pulse and style match the flag
        // from construction on; removeAll clears every copy that repeated adds leave behind.
        consuming.subscribe(subValue -> {
            if (subValue) {
                highLight.play();
                getStyleClass().add("pulse-highlight");
            } else {
                highLight.stop();
                getStyleClass().removeAll("pulse-highlight");
            }

        });
        setGraphic(IconLoader.AppIcon.BROADCAST.getGraphicNode());

        //add Options
        CheckMenuItem menu = new CheckMenuItem("Notification sounds");
        menu.setSelected(false);
        menu.setOnAction(e -> {
            Object source = e.getSource();
            // Only the menu action writes the property; setting soundsProperty from code does not
            // update the check mark.
            soundsProperty.set(source instanceof CheckMenuItem item && item.isSelected());
        });
        menu.setId("sounds-menu-item");
        getItems().addAll(menu);
    }
}
