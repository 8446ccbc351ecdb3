/*
 * Pairs a StarToggle with an "Edit" hyperlink inside an inner HBox styled "favourites", and
 * forwards the tooltip texts and the on state to the star. The link stays hidden until an edit
 * handler is registered through setOnEdit.
 */
package com.brabevex.common.javafx.gui.controls.startoggle;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.HBox;

public class FavouritesToggleEdit extends HBox {

    private final StarToggle star = new StarToggle();
    private final Hyperlink editLink;

    public FavouritesToggleEdit() {
        super();

        final HBox box = new HBox();
        box.getStyleClass().add("favourites");
        editLink = new Hyperlink("Edit");
        // Hidden through ControlHelper until setOnEdit supplies a handler.
        ControlHelper.setShown(false, editLink);

        box.getChildren().addAll(star, editLink);
        box.setAlignment(Pos.CENTER);

        this.getChildren().addAll(box);
    }

    public void setStarOnOnTooltipText(final String value) {
        this.star.setStarOnTooltipText(value);
    }

    public void setStarOffTooltipText(final String value) {
        this.star.setStarOffTooltipText(value);
    }

    /**
     * Exposes the star's own property, so bindings and listeners act on the star directly.
     */
    public BooleanProperty onProperty() {
        return this.star.onProperty();
    }

    public void setOnEdit(final EventHandler<ActionEvent> actionHandler) {
        this.editLink.setOnAction(actionHandler);
        // Each call replaces the previous handler and shows the link.
        ControlHelper.setShown(true, editLink);
    }

}
