/*
 * Connects the -star-toggle-color CSS property to a StarToggle's star colour, creating the
 * property only when CSS actually needs to write it.
 */
package com.brabevex.common.javafx.gui.controls.startoggle;

import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.StyleableProperty;
import javafx.scene.paint.Paint;

final class StarToggleColorMetaData extends CssMetaData<StarToggle, Paint> {

    StarToggleColorMetaData(final String property, final StyleConverter converter, final Paint initialValue) {
        super(property, converter, initialValue);
    }

    @Override
    public Paint getInitialValue(StarToggle styleable) {
        // Returns the current colour rather than the constructor's initial value, so gold appears
        // only when nothing was set.
        return styleable.getStarColor();
    }

    @Override
    public boolean isSettable(StarToggle styleable) {
        // CSS may set the colour unless the property exists and is bound; a missing property
        // counts as settable.
        return styleable.starColor == null || !styleable.starColor.isBound();
    }

    @Override
    public StyleableProperty<Paint> getStyleableProperty(StarToggle styleable) {
        return styleable.starColorProperty();
    }
}
