/*
 * Holds one shared separator string; the private constructor keeps the class from being
 * instantiated.
 */
package ct.core;

/**
 * Texts shared by the log views and reports.
 */
public final class TextConstants {

    /**
     * Separates a log message from its stack trace, and log entries from each other, when they are
     * joined into one text.
     */
    public static final String SEPARATOR = "\n";

    private TextConstants() {
    }
}
