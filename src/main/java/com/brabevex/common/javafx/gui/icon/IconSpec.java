package com.brabevex.common.javafx.gui.icon;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.Ikon;

/**
 * <b>Icon specification using a factory pattern to create JavaFX nodes</b>
 */
public interface IconSpec {
    /**
     * Creates an {@link Node} JavaFX-Node as graphic for the given Icon-Definition
     *
     * @return graphic node for the given descriptor
     * with (optional) color from {@link #withColor(Color)} or {@link #disabled()}
     */
    Node getGraphicNode();

    /**
     * Returns the mapped Icon-Description like IconCode, CSS-class
     *
     * @return name of the icon
     */
    String iconName();

    /**
     * Returns a spec of the same icon with the given main color
     *
     * @param color color
     * @return spec with main icon color
     */
    IconSpec withColor(Color color);

    /**
     * Gets the custom defined Color
     *
     * @return the custom color, if one is set
     */
    Optional<Color> getColor();

    /**
     * Creates a disabled icon
     *
     * @return disable icon spec
     */
    IconSpec disabled();

    /**
     * Gets the Iconlib icon reference
     *
     * @return value
     */
    Ikon getIkon();

    /**
     * Each call builds a new button with its own graphic from getGraphicNode, since a JavaFX node
     * can sit in only one place in the scene graph.
     */
    default Button createButton() {
        final var button = new Button();
        button.setGraphic(this.getGraphicNode());
        // setAll replaces the default "button" style class, so only the icon-button rules style
        // this button, not the standard button look.
        button.getStyleClass().setAll("icon-button");
        return button;
    }

    /**
     * creates a simple small button with icon only <i>(icon-button AND icon-button-small)</i>
     *
     * @return simple icon-button (clean, no effects)
     */
    default Button createSmallButton() {
        final var button = createButton();
        button.getStyleClass().addAll("icon-button-small");
        return button;
    }

    default ToggleButton createToggleButton() {
        final var button = new ToggleButton();
        button.setGraphic(this.getGraphicNode());
        // addAll keeps the default "toggle-button" class, unlike createButton, and always applies
        // the small style.
        button.getStyleClass().addAll("icon-button", "icon-button-small");
        return button;
    }

}
