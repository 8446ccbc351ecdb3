/*
 * Lets Ikonli render KafkioIkon glyphs: it claims literals that start with "kafkio-", resolves
 * them through KafkioIkon.findByDescription, and reads the font from a classpath resource under
 * the family "kafkio".
 */
package com.brabevex.kafkio.gui.icon;

import java.io.InputStream;
import java.net.URL;

import org.kordamp.ikonli.AbstractIkonHandler;
import org.kordamp.ikonli.Ikon;

public class KafkioIkonHandler extends AbstractIkonHandler {
	private static final String FONT_PATH = "/fonts/fontello/font/kafkio.ttf";

	@Override
	public boolean supports(String literal) {
		// A null literal is not supported; a "kafkio-" literal without a matching constant makes
		// resolve throw.
		if (literal != null && literal.startsWith("kafkio-")) {
			return true;
		}		
		return false;
	}

	@Override
	public Ikon resolve(String literal) {
		return KafkioIkon.findByDescription(literal);
	}

	@Override
	public URL getFontResource() {
		return getClass().getResource(FONT_PATH);
	}

	@Override
	public InputStream getFontResourceAsStream() {
		return getClass().getResourceAsStream(FONT_PATH);
	}

	@Override
	public String getFontFamily() {
		return "kafkio";
	}
}
