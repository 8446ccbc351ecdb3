/*
 * Converts the program's file type descriptions into JavaFX chooser extension filters, with
 * localized titles where a name comes from the type.
 */
package com.brabevex.common.javafx.gui.util;

import javafx.stage.FileChooser;

import app.tasks.ExtensionFilter;
import ct.filetypes.FileFilterTypes;

import com.brabevex.common.javafx.logic.l10n.Localizer;

public final class FileFilters {

	private static final FileChooser.ExtensionFilter anyFile = new FileChooser.ExtensionFilter(Localizer.localize("Any file"), "*.*");

	public static FileChooser.ExtensionFilter createFilter(final ExtensionFilter extensionFilter) {
		final String extensions = String.join(", ", extensionFilter.getGlobPatterns());
		// The template receives the name and the comma-joined patterns as its two arguments. For
		// example, *.png and *.jpg give the second argument "*.png, *.jpg".
		final String title      = Localizer.localize("%0 file (%1)", extensionFilter.getName(), extensions);

		return new FileChooser.ExtensionFilter(title, extensionFilter.getGlobPatterns());
	}

	public static FileChooser.ExtensionFilter createFilter(final String name, final FileFilterTypes extensions) {
		// The caller's name is used as the title unchanged, with no localization and no pattern
		// list.
		return new FileChooser.ExtensionFilter(name, extensions.getGlobPatterns());
	}
}
