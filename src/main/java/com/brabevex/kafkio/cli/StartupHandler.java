package com.brabevex.kafkio.cli;

import ct.prefs.AppPreferences;

import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;

import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies command-line options once, when constructed: version and help are printed only on an
 * initial start, while preference resets run in both start modes.
 */
public class StartupHandler {

    /**
     * Indicates the mode in which the app was started.
     */
    public enum StartMode {
        INITIAL_START, REMOTE_START
    }

    private static final Logger logger = LoggerFactory.getLogger(StartupHandler.class);
    private final CommandLineOptions options;
    private List<Object> pendingItems = List.of();
    private final StartMode startMode;
    private final AppPreferences preferences;
    private final FileMonitor uiSettings;
    private boolean helpShown;

    /**
     * Initialize the StartupHandler and process the command line options.
     *
     * @param startMode   indicates the mode in which the app was started
     * @param options     command line options to apply
     * @param preferences application preferences
     * @param uiSettings  file monitor
     */
    public StartupHandler(StartMode startMode, CommandLineOptions options, AppPreferences preferences,
                          FileMonitor uiSettings)
            throws ParseException {
        this.options = options;
        this.startMode = startMode;
        this.preferences = preferences;
        this.uiSettings = uiSettings;
        // Processing runs inside the constructor, so shouldExit() already holds its final answer
        // once the handler exists.
        processStartup();
    }

    public final void processStartup() {
        if (startMode == StartMode.INITIAL_START) {
            if (options.isVersionRequested()) {
                options.printVersion();
            }
        }

        // Help returns early, so a reset given together with help is skipped. A version request
        // does not return, so a reset still runs after the version is printed.
        if (startMode == StartMode.INITIAL_START) {
            if (options.isHelpRequested()) {
                CommandLineOptions.printHelp();
                helpShown = true;
                pendingItems = Collections.emptyList();
                return;
            }
        }

        if (options.isResetRequested()) {
            resetPreferences(options.getResetKeys());
        }
    }

    private void resetPreferences(String keys) {
        // Only the exact lowercase word "all", after trimming, resets everything. Any other value
        // is a comma-separated key list, so " mainFontSize, newline" resets "mainFontSize" and
        // "newline".
        if ("all".equals(keys.trim())) {
            try {
                System.out.println(Localizer.translate("Setting all preferences to default values."));
                preferences.resetAll();
            } catch (BackingStoreException e) {
                System.err.println(Localizer.translate("Unable to clear preferences."));
                logger.error("Unable to clear preferences", e);
            }
            return;
        }

        for (String key : keys.split(",")) {
            try {
                preferences.resetKey(key.trim());
                System.out.println(Localizer.translate("Resetting preference key '%0'", key.trim()));
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Check if the app should exit after command line options processing.
     *
     * @return true if the app should exit after command line options processing, else false
     */
    public final boolean shouldExit() {
        // A version request causes an exit in any start mode. Help causes one only if it was
        // actually printed, which happens only on an initial start.
        return options.isVersionRequested() || helpShown;
    }
}
