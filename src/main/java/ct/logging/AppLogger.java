package ct.logging;

/**
 * Logging set-up of the application.
 */
public final class AppLogger {

    public static final String NEWLINE = "\n";

    private AppLogger() {
    }
}
