/*
 * Immutable value pairing a settings folder path with its name for the user.
 */
package ct.settings;

import lombok.Value;

/**
 * A folder the settings can be kept in, with its name for the user.
 */
@Value
public class SettingsStorage {
    String path;
    String name;
}
