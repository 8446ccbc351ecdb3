/*
 * Sets up the application's logging in three steps. initialize must run before anything logs,
 * setup(info) stores the build details, and setup() writes one start-up line from them. getPaths
 * derives the app, config and user config folders from the logs folder.
 */
package ct.logging;

import app.buildinfo.BuildInfo;
import app.desktop.DesktopActions;

import ct.io.StorageLocation;

import java.nio.file.Path;

import lombok.Value;

import org.slf4j.LoggerFactory;
import org.tinylog.configuration.Configuration;

/**
 * Logging set-up of the application.
 */
public final class AppLogger {

    /**
     * A plain "\n", the same on every system.
     */
    public static final String NEWLINE = "\n";

    /**
     * Whether the lz4 and zstd natives are loaded at start, before the first message is
     * compressed.
     */
    public static boolean loadNativeLibraries = true;

    /**
     * Null until setup(info) runs; until then setup() logs nothing.
     */
    private static BuildInfo buildInfo;

    private AppLogger() {
    }

    /**
     * Settings that must be in place before the writers are configured. Nothing is logged here,
     * since the first message freezes the tinylog configuration.
     */
    public static void initialize() {
        // tinylog does not allow changes once frozen, so the setting is only applied before the
        // first message.
        if (!Configuration.isFrozen()) {
            // Entries are written by tinylog's own thread, so no caller (the FX thread above all)
            // waits for the log file.
            Configuration.set("writingthread", "true");
        }
    }

    /**
     * Keeps the build information for the log lines written once the GUI starts.
     */
    public static void setup(BuildInfo info) {
        buildInfo = info;
    }

    /**
     * Logs what the application runs on; called when the GUI starts, after the writers are set.
     */
    public static void setup() {
        if (buildInfo != null) {
            // Written through SLF4J, so it goes to whatever writers are configured by then.
            LoggerFactory.getLogger(AppLogger.class).info("KafkIO {} ({}) on {} {} {}, Java {}, data in {}",
                    buildInfo.version, buildInfo.buildDate, BuildInfo.osName, BuildInfo.osVersion, BuildInfo.osArch,
                    BuildInfo.javaVersion, getPaths(buildInfo).getAppDir());
        }
    }

    /**
     * The application's folders. The logs folder is a sub folder of the app folder (appdirs puts
     * its "version" argument last on every system), and so is the user's config folder. The
     * settings are read from the config folder: the user's, or the memory stick folder.
     */
    public static AppPaths getPaths(BuildInfo info) {
        // The app folder is the logs folder's parent.
        Path appDir = DesktopActions.getLogsDir(info).getParent();
        Path userConfigDir = appDir.resolve("config");
        return new AppPaths(appDir, StorageLocation.configDir(userConfigDir), userConfigDir);
    }

    /**
     * Lombok makes the fields private and final and adds getters, equals and hashCode.
     */
    @Value
    public static class AppPaths {
        Path appDir;
        Path configDir;
        Path userConfigDir;
    }
}
