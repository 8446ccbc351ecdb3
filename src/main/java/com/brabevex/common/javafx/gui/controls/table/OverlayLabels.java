/*
 * An HBox that groups several labels into one overlay. A click anywhere on the box hides the whole
 * group, and hideRequested records that the group was hidden through hide().
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

import lombok.Getter;

public class OverlayLabels extends HBox {
    @Getter
    private boolean hideRequested = false;

    public OverlayLabels(Label... labels) {
        super();
        // Styling and the click handler are set before the labels are added, so they apply to the
        // box that holds them.
        configure();
        setSpacing(4);
        setAlignment(Pos.CENTER);
        // With no labels passed, the box is empty but still styled and clickable.
        getChildren().addAll(labels);
    }

    private void configure() {
        setVisible(true);
        getStyleClass().addAll("info-label", "overlay-label");
        // Tooltip.install is used because an HBox is not a Control and has no setTooltip.
        Tooltip.install(this, new Tooltip("Click to hide"));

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
        hideRequested = true;
    }
}
