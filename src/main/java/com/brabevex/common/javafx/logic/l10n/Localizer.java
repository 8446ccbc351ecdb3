/*
 * Looks up user texts in a resource bundle loaded once for the default locale, falls back to the
 * key itself, then fills numbered placeholders from the arguments.
 */
package com.brabevex.common.javafx.logic.l10n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates user texts through the application's resource bundle. A key without a translation is
 * its own text; {@code %0}, {@code %1}, ... are replaced by the arguments.
 */
public final class Localizer {

	private static final String BUNDLE_NAME = "l10n.messages";

	private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+)");

	/**
	 * Cached on first use, so changing the default locale afterwards has no effect on later
	 * lookups.
	 */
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
		if (params == null || params.length == 0) {
			return text;
		}
		// one pass, so that a placeholder inside an argument stays as it is
		return PLACEHOLDER.matcher(text).replaceAll(match -> {
			// Example: "Deleted %0 of %1" with (3, 5) gives "Deleted 3 of 5"; a %2 in that text
			// has no argument and is left as written.
			final int index = Integer.parseInt(match.group(1));
			// quoteReplacement keeps $ and backslashes in an argument literal instead of treating
			// them as group references.
			return Matcher.quoteReplacement(index < params.length ? String.valueOf(params[index]) : match.group());
		});
	}
}
