/*
 * An InfoLabel overlay that starts hidden and hides itself when clicked. hideRequested records
 * whether the last change came from hide() rather than show(), and OverlayTableView uses it to
 * decide whether to re-show the label and update its count.
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.scene.control.Tooltip;

import lombok.Getter;

public class OverlayInfoLabel extends InfoLabel {
    @Getter
    private boolean hideRequested = false;

    public OverlayInfoLabel() {
        super();
        configure();
    }

    public OverlayInfoLabel(String text) {
        super(text);
        configure();
    }

    private void configure() {
        // It starts invisible. OverlayTableView.updateLabel reveals it through
        // ControlHelper.setShown, which leaves hideRequested untouched.
        setVisible(false);
        getStyleClass().add("overlay-label");
        getField().setTooltip(new Tooltip("Click to hide"));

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
        // The flag stays true until show() is called, even if other code makes the label visible
        // again.
        hideRequested = true;
    }
}
