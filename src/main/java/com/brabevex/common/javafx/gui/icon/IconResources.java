/*
 * Resolves icon names to classpath PNG URLs and loads them as JavaFX Images, failing at once on
 * unknown names.
 */
package com.brabevex.common.javafx.gui.icon;

import java.net.URL;

import javafx.scene.image.Image;

/**
 * Image icons shipped as PNG resources under {@code /icons}, looked up by name without extension.
 */
public final class IconResources {

	private static final String ICON_FOLDER = "/icons/";

	private IconResources() {
	}

	public static URL resourceUrl(String name) {
		// For example, the name save resolves to /icons/save.png; the leading slash makes the path
		// absolute on the classpath.
		final URL url = IconResources.class.getResource(ICON_FOLDER + name + ".png");
		if (url == null) {
			throw new IllegalArgumentException("No icon resource named " + name);
		}
		return url;
	}

	public static Image loadImage(String name) {
		return new Image(resourceUrl(name).toString());
	}
}
