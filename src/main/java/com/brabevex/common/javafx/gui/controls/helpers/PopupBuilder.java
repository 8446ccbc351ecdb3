/*
 * Builds content for pop-overs: vertical boxes of labels, and a pop-over shown above a button.
 * showPopOver puts the content under an optional centred title and sets the pop-over to auto-hide
 * and to close on any click inside it. While it is open, the anchor button's action is swapped for
 * one that hides it, and the original action comes back when the pop-over is hidden.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public final class PopupBuilder {

    public static VBox verticalBox(final String... messages) {
        return addLabels(newSpacedBox(), messages);
    }

    private static VBox newSpacedBox() {
        return new VBox(4);
    }

    public static VBox addLabels(final VBox box, final String... messages) {
        for (final String message : messages) {
            box.getChildren().add(new Label(message));
        }
        return box;
    }

    public static VBox labelBox(final String message, final Insets labelInsets) {
        final VBox box = newSpacedBox();
        final Label failureMessage = new Label(message);
        failureMessage.setPadding(labelInsets);
        box.getChildren().add(failureMessage);
        return box;
    }

    /**
     * The title must be non-null; an empty title leaves out the header row.
     */
    public static PopOver showPopOver(final String title, final Button anchorButton, final Node content) {
        final VBox box = new VBox(2);
        if (!title.isEmpty()) {
            final HBox header = new HBox();
            final Label titleLabel = new Label(title);
            titleLabel.setAlignment(Pos.CENTER);
            titleLabel.getStyleClass().add("windowlike-popover-title");
            header.getChildren().add(titleLabel);
            header.setAlignment(Pos.CENTER);
            box.getChildren().add(header);
        }
        box.getChildren().addAll(content);

        final PopOver popOver = new PopOver(box);

        popOver.getStyleClass().add("windowlike-popover");
        popOver.setHeaderAlwaysVisible(false);
        popOver.setAutoHide(true);
        popOver.setArrowLocation(PopOver.ArrowLocation.BOTTOM_CENTER);
        // An arrow size of zero shows no arrow, giving the window-like look the style classes
        // name.
        popOver.setArrowSize(0);
        popOver.setDetachable(false);
        popOver.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> popOver.hide());
        EventHandler onAction = null;
        // The swap happens only if the button already had an action. While open, clicking the
        // anchor closes the pop-over instead of running that action, and the handler at 369
        // restores it.
        if ((onAction = anchorButton.getOnAction()) != null) {
            anchorButton.setOnAction(e -> popOver.hide());
        }
        EventHandler finalOnAction = onAction;
        popOver.setOnHidden(e -> {
            if (finalOnAction != null) {
                anchorButton.setOnAction(finalOnAction);
            }
        });
        final PopOver shown = popOver;
        popOver.show(anchorButton, -4);
        return shown;
    }
}
