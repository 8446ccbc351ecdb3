/*
 * A Label overlay that starts visible, can show an icon to the right of its text, and hides itself
 * on click. Like the other overlays, it tracks in hideRequested whether it was last hidden through
 * hide().
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import lombok.Getter;

public class OverlayLabel extends Label {
    @Getter
    private boolean hideRequested = false;

    public OverlayLabel() {
        super();
        configure();
    }

    public OverlayLabel(String text, Node icon) {
        super(text);

        // A null icon leaves the default content display with no graphic.
        if (icon != null) {
            setContentDisplay(ContentDisplay.RIGHT);
            setGraphic(icon);
        }

        configure();
    }

    private void configure() {
        // Unlike OverlayInfoLabel, this overlay is visible from the start.
        setVisible(true);
        getStyleClass().addAll("info-label", "overlay-label");
        setTooltip(new Tooltip("Click to hide"));

        setOnMouseClicked(event -> {
            hide();
        });
    }

    public void show() {
        ControlHelper.setShown(true, this);
        hideRequested = false;
    }

    public void hide() {
        ControlHelper.setShown(false, this);
        // Cleared again only by show().
        hideRequested = true;
    }
}
