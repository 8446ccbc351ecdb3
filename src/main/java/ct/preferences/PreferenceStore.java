/*
 * Loads two desktop preferences from a Java user preferences node into mutable option objects at
 * construction, lets callers change them through the setters, and writes both back on save. The
 * file location is not in this node; it is read from the injected AppSettings. The class-level
 * Lombok getter covers only the two option objects.
 */
package ct.preferences;

import ct.settings.AppSettings;
import ct.settings.FileSettings;

import jakarta.inject.Inject;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * User preferences of the desktop actions, kept in the Java preferences under
 * /com/brabevex/kafkio/preferences.
 */
@Slf4j
@Getter
public class PreferenceStore {

    private static final String NODE = "/com/brabevex/kafkio/preferences";
    private static final String OPEN_DIRECTORY = "openDirectory";
    private static final String TERMINAL_COMMAND = "terminalCommand";

    private final FileOptions fileOptions = new FileOptions();
    private final LauncherOptions launcherOptions = new LauncherOptions();

    @Inject
    @Getter(AccessLevel.NONE)
    private AppSettings settings;

    public PreferenceStore() {
        Preferences node = Preferences.userRoot().node(NODE);
        // Missing keys yield false and an empty command, the same as the option classes' own
        // defaults.
        fileOptions.setDirectory(node.getBoolean(OPEN_DIRECTORY, false));
        launcherOptions.setTerminalCommand(node.get(TERMINAL_COMMAND, ""));
    }

    /**
     * The folder the file choosers open in, kept with the application settings.
     */
    public FileSettings getFileLocations() {
        // Reads the injected field, which the constructor never touches, so calling this before
        // injection throws NullPointerException.
        return settings.getFileSettings();
    }

    public void save() {
        Preferences node = Preferences.userRoot().node(NODE);
        node.putBoolean(OPEN_DIRECTORY, fileOptions.isDirectory());
        // The terminal command must be non-null here, because Preferences.put rejects null.
        node.put(TERMINAL_COMMAND, launcherOptions.getTerminalCommand());
        try {
            // flush forces the writes to the backing store; a failure is only logged, so callers
            // of save are not told about it.
            node.flush();
        } catch (BackingStoreException e) {
            log.error("Could not save preferences", e);
        }
    }

    /**
     * Whether the file actions of the File menu work on the folder or on the file itself.
     */
    @Getter
    @Setter
    public static class FileOptions {
        private boolean directory;
    }

    /**
     * How programs are launched; a blank terminal command means the system's terminal.
     */
    @Getter
    @Setter
    public static class LauncherOptions {
        private String terminalCommand = "";
    }
}
