/*
 * Turns any key, value or header object into text through toString, with the NULL_TEXT placeholder
 * for null.
 */
package ct.values;

/**
 * Display text of a key, value or header value; a missing one shows as "<null>".
 */
public final class ValueText {

    public static final String NULL_TEXT = "<null>";

    private ValueText() {
    }

    public static String display(Object value) {
        return value == null ? NULL_TEXT : value.toString();
    }
}
