/*
 * Draws a StarToggle as a ten-point polygon inside a StackPane and an HBox, and flips the
 * control's on state on each mouse click. The constructor fixes default pref, min and max sizes,
 * builds the shape and registers listeners. Size changes recompute the points, colour changes
 * restyle and resize, and on changes swap an inner shadow that marks the off state. A tooltip is
 * created once either tooltip text is non-empty, then shows the on or off text according to the
 * current state.
 */
package com.brabevex.common.javafx.gui.controls.startoggle;

import com.google.common.base.Strings;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.InnerShadow;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;

/**
 * the runtime skin definition
 * resize and recall the star refresh method with RESIZE tag each time the size of the component changes
 */
public final class StarToggleSkin extends SkinBase<StarToggle> implements Skin<StarToggle> {
    /**
     * Rebuilt in place by updatePoints on each resize.
     */
    private Polygon star;
    private InnerShadow innerShadow;
    /**
     * Stays null until some tooltip text exists; created at most once.
     */
    private Tooltip tooltip = null;
    private BooleanBinding hasTooltipText;
    /**
     * Smaller of the control's width and height, taken from the last resize.
     */
    private double size;

    private static final PseudoClass ON_PSEUDO_CLASS = PseudoClass.getPseudoClass("on");

    public StarToggleSkin(final StarToggle rateControl) {
        super(rateControl);

        // When any preferred or current dimension is not positive, keeps a positive preferred size
        // or falls back to 24 x 24; e.g. a computed pref width of -1 gives 24 x 24.
        if (Double.compare(getSkinnable().getPrefWidth(), 0.0) <= 0 || Double.compare(getSkinnable().getPrefHeight(), 0.0) <= 0 || Double.compare(getSkinnable().getWidth(), 0.0) <= 0
                || Double.compare(getSkinnable().getHeight(), 0.0) <= 0) {
            if (getSkinnable().getPrefWidth() > 0 && getSkinnable().getPrefHeight() > 0) {
                getSkinnable().setPrefSize(getSkinnable().getPrefWidth(), getSkinnable().getPrefHeight());
            } else {
                getSkinnable().setPrefSize(24.0, 24.0);
            }
        }

        // A non-positive minimum, including the computed -1, becomes 20 x 20; the maximum is
        // handled the same way below and becomes 48 x 48.
        if (Double.compare(getSkinnable().getMinWidth(), 0.0) <= 0 || Double.compare(getSkinnable().getMinHeight(), 0.0) <= 0) {
            getSkinnable().setMinSize(20.0, 20.0);
        }
        if (Double.compare(getSkinnable().getMaxWidth(), 0.0) <= 0 || Double.compare(getSkinnable().getMaxHeight(), 0.0) <= 0) {
            getSkinnable().setMaxSize(48.0, 48.0);
        }

        hasTooltipText = new BooleanBinding() {
            {
                // Recomputed when either tooltip text changes.
                bind(getSkinnable().starOffTooltipTextProperty(), getSkinnable().starOnTooltipTextProperty());
            }

            @Override
            protected boolean computeValue() {
                // If we have some text to display in a tooltip, then let's see it
                return !Strings.isNullOrEmpty(getSkinnable().starOffTooltipTextProperty().get()) || !Strings.isNullOrEmpty(getSkinnable().starOnTooltipTextProperty().get());
            }
        };
        // Covers texts set before the skin existed; later changes go through the listener
        // registered at the end of the constructor.
        if (hasTooltipText.get()) {
            updateTooltip();
        }

        star = new Polygon();
        star.setId("star");
        star.getStyleClass().setAll("star");
        // A colour string like 0x336699ff becomes #336699ff, the form CSS accepts; refresh repeats
        // this when the colour changes.
        star.setStyle("-star-toggle-color: " + getSkinnable().getStarColor().toString().replace("0x", "#") + ";");

        getSkinnable().setOnMouseClicked(mouseEvent -> {
            // Clicking anywhere on the control flips on; the on property itself keeps the
            // pseudo-class in step.
            getSkinnable().setOn(!getSkinnable().isOn());
            pseudoClassStateChanged(ON_PSEUDO_CLASS, getSkinnable().isOn());
        });

        // Soft dark inner shadow shown only while the star is off; its radius is rescaled with the
        // size.
        this.innerShadow = new InnerShadow(BlurType.TWO_PASS_BOX, Color.rgb(0, 0, 0, 0.15), 8, 0, 0, 0);

        final HBox ratingBox = new HBox();
        ratingBox.setAlignment(Pos.CENTER);
        ratingBox.setSpacing(5);
        final StackPane iconPane = new StackPane();
        iconPane.getChildren().addAll(star);
        ratingBox.getChildren().addAll(iconPane);
        getChildren().addAll(ratingBox);

        // The polygon has no points until a width or height change triggers the first resize.
        getSkinnable().widthProperty().addListener((InvalidationListener) observable -> refresh("RESIZE"));

        getSkinnable().heightProperty().addListener((InvalidationListener) observable -> refresh("RESIZE"));

        getSkinnable().starColorProperty().addListener((InvalidationListener) observable -> refresh("COLOR"));

        getSkinnable().onProperty().addListener((InvalidationListener) e -> refresh("ON"));

        // Creates the tooltip once text appears; registered through SkinBase, so it is removed
        // when the skin is disposed.
        registerInvalidationListener(hasTooltipText, observable -> updateTooltip());
    }

    private void updateTooltip() {
        if (tooltip == null) {
            if (hasTooltipText.get()) {
                tooltip = new Tooltip();
                getSkinnable().setTooltip(tooltip);
                // The text follows on: the on text while on, the off text otherwise, recomputed
                // whenever on changes.
                tooltip.textProperty().bind(new StringBinding() {
                    {
                        bind(getSkinnable().onProperty());
                    }

                    @Override
                    protected String computeValue() {
                        String text = null;
                        if (getSkinnable().isOn()) {
                            text = getSkinnable().getStarOnTooltipText();
                        }
                        if (!getSkinnable().isOn()) {
                            text = getSkinnable().getStarOffTooltipText();
                        }

                        return text;
                    }
                });
            }
        }
    }

    /**
     * Dispatches on the tag passed by the listeners: RESIZE redraws, COLOR restyles and then
     * redraws, ON only swaps the shadow.
     */
    private void refresh(final String change) {
        if ("RESIZE".equals(change)) {
            this.updateSize();
        } else if ("COLOR".equals(change)) {
            this.star.setStyle("-star-toggle-color: " + getSkinnable().getStarColor().toString().replace("0x", "#") + ";");
            this.updateSize();
        }else if ("ON".equals(change)) {
            this.star.setEffect(getSkinnable().isOn() ? null : innerShadow);
        }
    }

    private void updateSize() {
        // Example: 30 wide by 24 high gives size 24, a shadow radius of 1.68 and a relocate to
        // 3.36, 3.36.
        this.size = (getSkinnable().getWidth() < getSkinnable().getHeight()) ? getSkinnable().getWidth() : getSkinnable().getHeight();
        if (this.size > 0) {
            this.innerShadow.setRadius(0.07 * this.size);
            this.star.relocate(0.14 * this.size, 0.14 * this.size);
            this.star.setEffect(getSkinnable().isOn() ? null : innerShadow);
        }

        // The star spans the smaller side, with its outer radius reduced by 5 pixels, and is
        // centred by layout offsets. Example for 24 x 24: radius 12, outer radius 7, offsets 0.
        final double radius = Math.min(getSkinnable().getWidth(), getSkinnable().getHeight()) / 2;
        this.updatePoints(radius - 5);
        star.setLayoutX(((getSkinnable().getWidth() - (radius * 2)) / 2));
        star.setLayoutY(((getSkinnable().getHeight() - (radius * 2)) / 2));
    }

    /**
     * Builds ten vertices 36° apart, alternating outer and inner radius, around the centre
     * (outerRadius, outerRadius) so the shape sits near the origin. Example with outer radius 7:
     * vertex 0 at -90° is (7, 0), and vertex 1 at -54° uses radius 3.5.
     */
    private void updatePoints(double outerRadius) {
        double centerX = outerRadius;
        double centerY = outerRadius;
        double innerRadius = outerRadius * 0.5; // Bestimmt die Einrückung der Spitzen

        double angle = Math.PI / 5; // 36°
        // Cleared first so each resize replaces the shape rather than appending to it.
        star.getPoints().clear();

        for (int i = 0; i < 10; i++) {
            double angleOffset = i * angle - Math.PI / 2; // Start ganz oben
            double currentRadius = (i % 2 == 0) ? outerRadius : innerRadius;

            double x = centerX + Math.cos(angleOffset) * currentRadius;
            double y = centerY + Math.sin(angleOffset) * currentRadius;

            star.getPoints().addAll(x, y);
        }
    }
}
