/*
 * Upper-cases text with root locale rules, independent of the user's language.
 */
package app.textcase;

import java.util.Locale;

public final class UpperCaser {

    public String apply(String text) {
        return text.toUpperCase(Locale.ROOT);
    }
}
