/*
 * Creates toolbar buttons from IconSet icons, each with a tooltip, and looks up a node's window
 * and a window's root, returning null when the scene is missing. refreshButton and fetchBox both
 * use the id "refreshButton".
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import com.brabevex.common.javafx.gui.icon.IconSet;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public final class ToolbarButtons {

    public static ToggleButton alwaysOnTopButton() {
        final ToggleButton alwaysOnTopButton = IconSet.ALWAYS_ON_TOP.createToggleButton();
        alwaysOnTopButton.setTooltip(new Tooltip("Always on top"));
        return alwaysOnTopButton;
    }

    public static Button refreshButton(final String textContent) {
        final Button refreshButton = IconSet.REFRESH.createButton();
        refreshButton.setId("refreshButton");
        refreshButton.setTooltip(new Tooltip(textContent));

        return refreshButton;
    }

    public static Button moreActionsButton(final String textContent) {
        final Button moreActionsButton = IconSet.DOTS_VERTICAL.createSmallButton();
        moreActionsButton.setId("moreActionsButton");
        moreActionsButton.setTooltip(new Tooltip(textContent));
        return moreActionsButton;
    }

    /**
     * Shows textContent both as the label above the button and as its tooltip, and the "Fetch"
     * button runs onClick.
     */
    public static Node fetchBox(final String textContent, final Runnable onClick) {
        final Button refreshButton = IconSet.REFRESH.createButton();
        refreshButton.setText("Fetch");
        refreshButton.setId("refreshButton");
        refreshButton.setTooltip(new Tooltip(textContent));
        refreshButton.setOnAction(e -> onClick.run());
        final VBox box = new VBox();
        box.getChildren().add(new Label(textContent));
        box.getChildren().add(refreshButton);
        box.setAlignment(Pos.CENTER);
        return box;
    }

    public static Window windowOf(final Node node) {
        // Returns null for a null node or one not in a scene; a scene that is not in a window also
        // yields null.
        if (node == null || node.getScene() == null) {
            return null;
        } else {
            return node.getScene().getWindow();
        }
    }

    public static Parent rootOf(final Window owner) {
        // Returns null for a null window or one without a scene.
        if (owner == null || owner.getScene() == null) {
            return null;
        } else {
            return owner.getScene().getRoot();
        }
    }
}
