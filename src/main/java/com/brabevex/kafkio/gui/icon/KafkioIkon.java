/*
 * Defines the glyphs of the application's own icon font; each carries the literal it is looked up
 * by and its code point in the font.
 */
package com.brabevex.kafkio.gui.icon;

import org.kordamp.ikonli.Ikon;

public enum KafkioIkon implements Ikon {
	RESTART_ALL("kafkio-restart-all", 0xe800),
	RESTART_FAILED("kafkio-restart-failed", 0xe801),
	KAFKIO_K("kafkio-K", 0xe802);

	private final String description;
	private final int code;

	private KafkioIkon(String description, int code) {
		this.description = description;
		this.code = code;
	}

	/**
	 * Searches the three constants one by one; an unknown description throws
	 * IllegalArgumentException rather than returning null.
	 */
	public static KafkioIkon findByDescription(String description) {
		for (KafkioIkon icon : values()) {
			if (icon.getDescription().equals(description)) {
				return icon;
			}
		}
		throw new IllegalArgumentException("Icon description '" + description + "' is invalid!");
	}	
	
	@Override
	public final String getDescription() {
		return description;
	}

	@Override
	public final int getCode() {
		return code;
	}
}
