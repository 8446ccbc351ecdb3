/*
 * Defines a toggle control drawn as a star, holding an on/off state, two tooltip texts and a
 * CSS-styleable star colour, and leaves the drawing to StarToggleSkin. Properties are created
 * lazily: getters return defaults (empty text, false, gold) without creating anything, while
 * property accessors and setters create them on first use. The on state drives the "on" CSS
 * pseudo-class. The colour is exposed to CSS as -star-toggle-color through metadata held in a
 * nested holder class.
 */
package com.brabevex.common.javafx.gui.controls.startoggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.converter.PaintConverter;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * the definition of the star control
 */
public class StarToggle extends Control {
    private static final Color DEFAULT_COLOR = Color.GOLD;
    private static final Color secondaryColor = Color.GOLDENROD;

    /**
     * Package-private and possibly null so StarToggleColorMetaData can check binding without
     * forcing creation; elsewhere, read it through getStarColor or starColorProperty.
     */
    StyleableObjectProperty<Paint> starColor;
    /**
     * Lets stylesheets target the selected state with the :on selector.
     */
    private static final PseudoClass ON_PSEUDO_CLASS = PseudoClass.getPseudoClass("on");
    private BooleanProperty on;
    private StringProperty starOnTooltipText;
    private StringProperty starOffTooltipText;

    /**
     * Create a star toggle; its skin uses a default preferred size of 24 x 24.
     */
    public StarToggle() {
        this.getStyleClass().add("star-toggle");

    }

    /**
     * Created on first access with an empty default; the skin binds to both tooltip properties, so
     * they exist once a skin is built.
     */
    public final StringProperty starOnTooltipTextProperty() {
        if (starOnTooltipText == null) {
            this.starOnTooltipText = new SimpleStringProperty(this, "starOnTooltipText", "");
        }

        return this.starOnTooltipText;
    }

    public final void setStarOnTooltipText(String value) {
        this.starOnTooltipTextProperty().setValue(value);
    }

    /**
     * Returns empty text without creating the property when it was never touched.
     */
    public final String getStarOnTooltipText() {
        if (starOnTooltipText == null) {
            return "";
        }
        return this.starOnTooltipText.getValue();
    }

    public final StringProperty starOffTooltipTextProperty() {
        if (starOffTooltipText == null) {
            this.starOffTooltipText = new SimpleStringProperty(this, "starOffTooltipText", "");
        }
        return this.starOffTooltipText;

    }

    public final void setStarOffTooltipText(String value) {
        this.starOffTooltipTextProperty().setValue(value);
    }

    public final String getStarOffTooltipText() {
        if (starOffTooltipText == null) {
            return "";
        }
        return this.starOffTooltipText.getValue();
    }

    /**
     * Reports false until the property exists, matching its initial value.
     */
    public final boolean isOn() {
        if (on == null) {
            return false;
        }
        return on.get();
    }

    public final void setOn(boolean newValue) {
        onProperty().set(newValue);
    }

    public final BooleanProperty onProperty() {
        if (on == null) {
            // Each change of on updates the "on" pseudo-class, so CSS rules follow the state
            // whether it is set by code or by a click.
            on = new BooleanPropertyBase(false) {
                @Override
                protected void invalidated() {
                    pseudoClassStateChanged(ON_PSEUDO_CLASS, get());
                }

                @Override
                public Object getBean() {
                    return StarToggle.this;
                }

                @Override
                public String getName() {
                    return "on";
                }
            };
        }
        return on;
    }

    /**
     * Falls back to gold while no property exists; a CSS value or a setter call creates it.
     */
    public final Paint getStarColor() {

        if (starColor == null) {
            return DEFAULT_COLOR;
        }
        return starColor.get();
    }

    public final void setStarColor(Paint newPaint) {
        starColorProperty().set(newPaint);
    }

    public final StyleableObjectProperty<Paint> starColorProperty() {
        if (this.starColor == null) {
            // Linking to the CSS metadata lets stylesheets set this colour unless the property is
            // bound.
            this.starColor = new StyleableObjectProperty<>(DEFAULT_COLOR) {
                @Override
                public Object getBean() {
                    return StarToggle.this;
                }

                @Override
                public String getName() {
                    // The property name differs from the CSS name -star-toggle-color.
                    return "starToggleColor";
                }

                @Override
                public CssMetaData<StarToggle, Paint> getCssMetaData() {
                    return StarToggleCssHolder.colorMetaData;
                }
            };
        }
        return this.starColor;
    }

    @Override
    protected Skin createDefaultSkin() {
        return new StarToggleSkin(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        // Loads star-toggle.css from the package of the runtime class.
        return this.getClass().getResource("star-toggle.css").toExternalForm();
    }

    /* ************************************************************************
     *                                                                         *
     * Support classes                                                         *
     *                                                                         *
     **************************************************************************/

    static final class StarToggleCssHolder {
        /**
         * Declares -star-toggle-color with a paint converter and gold as the CSS initial value.
         */
        private static final StarToggleColorMetaData colorMetaData = new StarToggleColorMetaData(
                "-star-toggle-color",
                PaintConverter.getInstance(),
                StarToggle.DEFAULT_COLOR);

        private static final List<CssMetaData<? extends Styleable, ?>> cssMetaData;

        static {
            // Copies Control's metadata, appends the colour entry, then freezes the list so every
            // instance shares it.
            final List<CssMetaData<? extends Styleable, ?>> list = new ArrayList<>(Control.getClassCssMetaData());
            Collections.addAll(
                    list,
                    colorMetaData);
            cssMetaData = Collections.unmodifiableList(list);
        }
    }

    /**
     * Static list, the same for every StarToggle; getControlCssMetaData returns it.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StarToggleCssHolder.cssMetaData;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }
}
