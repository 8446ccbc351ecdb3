/*
 * Loads the application's settings from a JSON file into this object's sections on first access
 * and writes the whole object back on save. Every accessor calls load first, so the file is read
 * lazily and once, and edits stay in memory until save. Only @JsonProperty fields are serialized,
 * because auto-detection is switched off. exportTo and importFrom flatten the sections into dotted
 * keys, with the preferences under "prefs.", and rebuild the JSON tree from those keys. getValues
 * and importFrom must therefore agree on the key scheme.
 */
package ct.settings;

import app.buildinfo.BuildInfo;
import app.settings.IgnoredVersionStore;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ct.config.ColumnTypeConfig;
import ct.io.StorageLocation;
import ct.logging.AppLogger;
import ct.prefs.AppPreferences;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;

import lombok.extern.slf4j.Slf4j;

/**
 * Settings of the application, kept as JSON in the app's config folder. Read on first use; an
 * absent or unreadable file gives the defaults.
 */
@Slf4j
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class AppSettings {

    private static final String FILE_NAME = "settings.json";
    private static final String EXPORT_FILE_NAME = "kafkio-preferences.xml";
    /**
     * Marks keys that are preference entries rather than JSON settings. importFrom strips it
     * before handing them to the preferences.
     */
    private static final String PREFERENCE_PREFIX = "prefs.";
    /**
     * Flattened keys of the section whose JSON name is preferences start with this. importFrom
     * skips them.
     */
    private static final String STORAGE_PREFIX = "preferences.";

    /**
     * Unknown properties are ignored, so files with extra or dropped settings still load.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(SerializationFeature.INDENT_OUTPUT);

    @Inject
    private BuildInfo buildInfo;
    @Inject
    private AppPreferences appPreferences;

    /**
     * Set before reading, so a failed read is not retried and the defaults stay in use.
     */
    private boolean loaded;

    @JsonProperty
    private WindowState windowState = new WindowState();

    @JsonProperty
    private ProxySettings proxy = new ProxySettings();

    @JsonProperty
    private IgnoredVersionStore ignoredVersionStore = new IgnoredVersionStore();

    @JsonProperty
    private KsqlDbSettings ksqlDbSettings = new KsqlDbSettings();

    @JsonProperty
    private GeneralSettings general = new GeneralSettings();

    @JsonProperty
    private KafkaSettings kafka = new KafkaSettings();

    @JsonProperty
    private SettingsPreferences preferences = new SettingsPreferences();

    @JsonProperty
    private FileSettings fileSettings = new FileSettings();

    @JsonProperty
    private DisplaySettings displaySettings = new DisplaySettings();

    @JsonProperty
    private ViewSettings viewSettings = new ViewSettings();

    /**
     * Incremented by recordUsage and saved along with the other settings.
     */
    @JsonProperty
    private int usageCount;

    @JsonProperty
    private DumpPreferences dumpPreferences = new DumpPreferences();

    public WindowState getWindowState() {
        load();
        return windowState;
    }

    public ProxySettings getProxy() {
        load();
        return proxy;
    }

    public IgnoredVersionStore getIgnoredVersionStore() {
        load();
        return ignoredVersionStore;
    }

    public KsqlDbSettings getKsqlDbSettings() {
        load();
        return ksqlDbSettings;
    }

    /**
     * The tables' display settings: compact rows as set in the view settings.
     */
    public ColumnTypeConfig getTableSettings() {
        // A new ColumnTypeConfig is built on every call.
        return new ColumnTypeConfig(getViewSettings().getTableSettings());
    }

    public GeneralSettings getGeneralSettings() {
        load();
        return general;
    }

    /**
     * The timeouts and Avro display settings of the Kafka tab.
     */
    public KafkaSettings getConfig() {
        load();
        return kafka;
    }

    public SettingsPreferences getPreferences() {
        load();
        return preferences;
    }

    /**
     * The folder the settings are to be kept in, by the memory stick mode set in the preferences.
     */
    public SettingsStorage getStorage() {
        return storageOf(getPreferences().isMemoryStickMode());
    }

    public SettingsStorage storageOf(boolean memoryStickMode) {
        // Each call builds a new SettingsStorage. The memory stick path comes from
        // StorageLocation, and the other path is the user config folder.
        return memoryStickMode
                ? new SettingsStorage(StorageLocation.memoryStickDir().toString(), Localizer.translate("Memory stick"))
                : new SettingsStorage(AppLogger.getPaths(buildInfo).getUserConfigDir().toString(), Localizer.translate("User folder"));
    }

    /**
     * Whether the settings differ from the defaults, in the settings file or in the preferences.
     */
    public boolean isRestorable() {
        // Checks only that the file exists, not whether its contents differ from the defaults.
        return Files.isRegularFile(getFile()) || !appPreferences.getValues().isEmpty();
    }

    /**
     * Puts the general, Kafka and proxy settings and the preferences back to their defaults and
     * saves them; the window state, the storage and the ignored version stay.
     */
    public void reset() throws BackingStoreException {
        // Loads before replacing so that the untouched sections are saved with the file's values,
        // not the defaults.
        load();
        general = new GeneralSettings();
        kafka = new KafkaSettings();
        proxy = new ProxySettings();
        save();
        // Runs after the save, so a BackingStoreException here leaves the settings already reset.
        appPreferences.resetAll();
    }

    /**
     * Writes the settings and the preferences as a properties XML file named kafkio-preferences.xml
     * into the folder, or into the file when the path is not a folder.
     */
    public void exportTo(Path path) throws CtFxException {
        // A path that is not an existing folder is used as the file itself, even if it does not
        // exist yet.
        Path target = Files.isDirectory(path) ? path.resolve(EXPORT_FILE_NAME) : path;
        Properties properties = new Properties();
        properties.putAll(getValues());
        try (OutputStream out = Files.newOutputStream(target)) {
            properties.storeToXML(out, "KafkIO preferences");
        } catch (IOException e) {
            throw new CtFxException(Localizer.translate("Could not export the preferences to %0", target), e);
        }
        log.info("Preferences exported to {}", target);
    }

    /**
     * Reads settings and preferences written by exportTo, except where the settings are kept, and
     * saves them.
     */
    public void importFrom(Path path) throws CtFxException {
        Path source = Files.isDirectory(path) ? path.resolve(EXPORT_FILE_NAME) : path;
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(source)) {
            properties.loadFromXML(in);
        } catch (IOException e) {
            throw new CtFxException(Localizer.translate("Could not import the preferences from %0", source), e);
        }
        // Loads first so that settings absent from the import keep their stored values rather than
        // the defaults.
        load();
        ObjectNode tree = MAPPER.createObjectNode();
        Map<String, String> preferenceValues = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            if (key.startsWith(PREFERENCE_PREFIX)) {
                preferenceValues.put(key.substring(PREFERENCE_PREFIX.length()), value);
                continue;
            }
            // where the settings are kept is not switched by an import
            if (key.startsWith(STORAGE_PREFIX)) {
                continue;
            }
            ObjectNode node = tree;
            // A dotted key becomes nested objects: "kafka.a"="1" gives {"kafka":{"a":"1"}}. All
            // values are strings, and Jackson converts them to each field's type on reading.
            String[] parts = key.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                node = node.has(parts[i]) ? (ObjectNode) node.get(parts[i]) : node.putObject(parts[i]);
            }
            node.put(parts[parts.length - 1], value);
        }
        try {
            // readerForUpdating writes into the existing sections, so only the settings named in
            // the import change. The preferences are set only after the settings were read without
            // error.
            MAPPER.readerForUpdating(this).readValue(tree);
            appPreferences.setValues(preferenceValues);
        } catch (IOException | IllegalArgumentException | BackingStoreException e) {
            throw new CtFxException(Localizer.translate("Could not import the preferences from %0", source), e);
        }
        // Reached only when both the settings and the preferences were applied.
        save();
        log.info("Preferences imported from {}", source);
    }

    /**
     * Every setting and preference by its dotted name, as exportTo writes them.
     */
    public Map<String, String> getValues() {
        load();
        Map<String, String> values = new TreeMap<>();
        // valueToTree serializes only the @JsonProperty fields, the same shape as the settings
        // file.
        flatten("", MAPPER.valueToTree(this), values);
        appPreferences.getValues().forEach((key, value) -> values.put(PREFERENCE_PREFIX + key, value));
        return values;
    }

    private static void flatten(String prefix, JsonNode node, Map<String, String> values) {
        // Objects recurse with their key and a dot appended, and scalars are stored under the
        // prefix without its trailing dot. Example: {"kafka":{"a":1}} gives kafka.a=1. Null values
        // are left out.
        if (node.isObject()) {
            node.properties().forEach(entry -> flatten(prefix + entry.getKey() + ".", entry.getValue(), values));
        } else if (!node.isNull()) {
            values.put(prefix.substring(0, prefix.length() - 1), node.asText());
        }
    }

    /**
     * Where topic dumps are saved.
     */
    public DumpPreferences dumpPreferences() {
        load();
        return dumpPreferences;
    }

    public FileSettings getFileSettings() {
        load();
        return fileSettings;
    }

    public DisplaySettings getDisplaySettings() {
        load();
        return displaySettings;
    }

    /**
     * Returns the same object as getDisplaySettings.
     */
    public DisplaySettings getDisplay() {
        return getDisplaySettings();
    }

    /**
     * Returns the display settings, not the general ones.
     */
    public DisplaySettings getGeneral() {
        return getDisplaySettings();
    }

    public ViewSettings getViewSettings() {
        load();
        return viewSettings;
    }

    /**
     * Counts one use of the application's help and saves the settings.
     */
    public void recordUsage() {
        load();
        usageCount++;
        save();
    }

    public void save() {
        // Loads first so that saving before any read does not overwrite the file with the
        // defaults.
        load();
        Path file = getFile();
        try {
            // Creates the config folder if needed. A write failure is only logged, and save never
            // throws.
            Files.createDirectories(file.getParent());
            MAPPER.writeValue(file.toFile(), this);
        } catch (IOException e) {
            log.error("Could not save settings to {}", file, e);
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Path file = getFile();
        if (Files.isRegularFile(file)) {
            try {
                // Updates the fields in place, so properties missing from the file keep their
                // defaults.
                MAPPER.readerForUpdating(this).readValue(file.toFile());
            } catch (IOException e) {
                log.error("Could not read settings from {}, using defaults", file, e);
            }
        }
    }

    /**
     * The file the settings are kept in, in the config folder in use now.
     */
    public Path getFile() {
        // Resolved on each call from the config folder AppLogger gives at that time.
        return AppLogger.getPaths(buildInfo).getConfigDir().resolve(FILE_NAME);
    }
}
