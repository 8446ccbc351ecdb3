/*
 * Turns a color's 0–1 channel values into uppercase hex strings, with or without an alpha byte.
 */
package com.brabevex.common.javafx.gui.util;

import javafx.scene.paint.Color;

/**
 * Collection of helper methods for formatting a {@link Color} in different formats.
 */
public final class ColorFormat {

	public static String toRgbHex(final Color color) {
		// Each channel is scaled to 0–255 and truncated, not rounded, so red 0.5 gives 127.5, then
		// 127, written as 7F.
		return String.format("#%02X%02X%02X", (int)(color.getRed() * 255), (int)(color.getGreen() * 255), (int)(color.getBlue() * 255));
	}

	public static String toRgbaHex(final Color color) {
		final int r = (int)(color.getRed() * 255);
		final int g = (int)(color.getGreen() * 255);
		final int b = (int)(color.getBlue() * 255);
		// Opacity becomes the fourth byte, after blue, as in #RRGGBBAA.
		final int a = (int)(color.getOpacity() * 255);
		return String.format("#%02X%02X%02X%02X", r, g, b, a);
	}
}
