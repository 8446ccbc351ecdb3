/*
 * Lists the user interface languages, each pairing a display name with the Locale it selects;
 * English is the only entry.
 */
package com.brabevex.common.javafx.logic.l10n;

import java.util.Locale;

/**
 * Languages the user interface can be shown in. The language takes effect at the next start.
 */
public enum Language {
    ENGLISH("English", Locale.ENGLISH);

    private final String displayName;
    private final Locale locale;

    Language(String displayName, Locale locale) {
        this.displayName = displayName;
        this.locale = locale;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Locale getLocale() {
        return locale;
    }
}
