package com.brabevex.common.javafx.logic.l10n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates user texts through the application's resource bundle. A key without a translation is
 * its own text; {@code %0}, {@code %1}, ... are replaced by the arguments.
 */
public final class Localizer {

	private static final String BUNDLE_NAME = "l10n.messages";

	private static ResourceBundle bundle;

	private Localizer() {
	}

	public static synchronized ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
		}
		return bundle;
	}

	public static String translate(String key, Object... params) {
		if (key == null) {
			return null;
		}
		String text;
		try {
			text = getBundle().getString(key);
		} catch (MissingResourceException e) {
			text = key;
		}
		return fill(text, params);
	}

	public static String localize(String key, Object... params) {
		return translate(key, params);
	}

	private static String fill(String text, Object... params) {
		if (params == null) {
			return text;
		}
		// highest index first, so that %1 does not eat the start of %10
		for (int i = params.length - 1; i >= 0; i--) {
			text = text.replace("%" + i, String.valueOf(params[i]));
		}
		return text;
	}
}
