/*
 * Capitalizes with root locale rules, so the result does not depend on the user's language: hELLO
 * wORLD becomes Hello world.
 */
package app.textcase;

import java.util.Locale;

/**
 * Upper-cases the first letter and lower-cases the rest.
 */
public final class Capitalizer {

    public String apply(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1).toLowerCase(Locale.ROOT);
    }
}
