/*
 * Describes one Ikonli glyph plus an optional colour and creates a fresh glyph node for it on
 * demand; colour variants are new instances.
 */
package com.brabevex.common.javafx.gui.icon;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.Ikon;

/**
 * {@link IconSpec} of an Ikonli glyph, with an optional colour. Only the first given glyph is
 * drawn.
 */
public class IkonIcon implements IconSpec {

	private static final Color DISABLED_COLOR = Color.web("#9e9e9e");

	private final Ikon ikon;
	private final Color color;

	public IkonIcon(Ikon... ikons) {
		this(null, ikons);
	}

	public IkonIcon(Color color, Ikon... ikons) {
		// An empty ikons array throws ArrayIndexOutOfBoundsException here.
		this.ikon = ikons[0];
		this.color = color;
	}

	@Override
	public Node getGraphicNode() {
		final var fontIcon = new DuplicatableFontIcon();
		fontIcon.setIconCode(ikon);
		fontIcon.getStyleClass().add("glyph-icon");
		// With a null colour none is set on the node, leaving it to the glyph-icon style rules.
		if (color != null) {
			fontIcon.setIconColor(color);
		}
		return fontIcon;
	}

	@Override
	public String iconName() {
		// Ikonli's description string of the glyph serves as the name.
		return ikon.getDescription();
	}

	@Override
	public IconSpec withColor(Color newColor) {
		return new IkonIcon(newColor, ikon);
	}

	@Override
	public Optional<Color> getColor() {
		return Optional.ofNullable(color);
	}

	@Override
	public IconSpec disabled() {
		return withColor(DISABLED_COLOR);
	}

	@Override
	public Ikon getIkon() {
		return ikon;
	}
}
