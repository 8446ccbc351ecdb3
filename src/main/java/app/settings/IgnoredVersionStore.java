/*
 * Holds update check settings that Jackson reads and writes through the two fields alone, so the
 * version is stored as its text and parsed again on every getIgnored call. ignore overwrites any
 * earlier choice.
 */
package app.settings;

import app.buildinfo.Version;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * The update version the user chose to ignore, and whether the automatic update checks offer new
 * versions at all. Saved with the application settings.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class IgnoredVersionStore {

    /**
     * A store created fresh, or read from settings without this field, has the checks on.
     */
    private boolean enabled = true;
    private String ignoredVersion;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the ignored version, or null when none is ignored
     */
    public Version getIgnored() {
        // Saved text that is not a version makes this throw IllegalArgumentException.
        return ignoredVersion == null ? null : Version.parse(ignoredVersion);
    }

    public void ignore(Version version) {
        ignoredVersion = version.getVersion();
    }
}
