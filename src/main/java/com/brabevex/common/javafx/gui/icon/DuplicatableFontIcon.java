/*
 * Produces a new font icon that repeats this icon's code, size, color, inline style and style
 * classes.
 */
package com.brabevex.common.javafx.gui.icon;

import org.controlsfx.tools.Duplicatable;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * {@link FontIcon} that supports {@link Duplicatable}.
 */
public class DuplicatableFontIcon extends FontIcon implements Duplicatable<DuplicatableFontIcon> {

	@Override
	public DuplicatableFontIcon duplicate() {
		final DuplicatableFontIcon clone = new DuplicatableFontIcon();
		clone.setIconCode(getIconCode());
		clone.setIconSize(getIconSize());
		clone.setIconColor(getIconColor());
		clone.setStyle(getStyle());
		// setAll replaces whatever classes the new icon starts with, so the copy ends up with
		// exactly this icon's list.
		clone.getStyleClass().setAll(getStyleClass());
		return clone;
	}
}
