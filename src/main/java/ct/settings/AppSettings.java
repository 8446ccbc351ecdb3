package ct.settings;

import app.buildinfo.BuildInfo;
import app.settings.IgnoredVersionStore;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import ct.logging.AppLogger;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

/**
 * Settings of the application, kept as JSON in the app's config folder. Read on first use; an
 * absent or unreadable file gives the defaults.
 */
@Slf4j
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class AppSettings {

    private static final String FILE_NAME = "settings.json";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(SerializationFeature.INDENT_OUTPUT);

    @Inject
    private BuildInfo buildInfo;

    private boolean loaded;

    @JsonProperty
    private WindowState windowState = new WindowState();

    @JsonProperty
    private ProxySettings proxy = new ProxySettings();

    @JsonProperty
    private IgnoredVersionStore ignoredVersionStore = new IgnoredVersionStore();

    private final ct.config.ColumnTypeConfig general = new ct.config.ColumnTypeConfig();

    /**
     * How tables and info icons show (not saved yet).
     */
    public ct.config.ColumnTypeConfig getGeneral() {
        return general;
    }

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

    public void save() {
        load();
        Path file = file();
        try {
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
        Path file = file();
        if (Files.isRegularFile(file)) {
            try {
                MAPPER.readerForUpdating(this).readValue(file.toFile());
            } catch (IOException e) {
                log.error("Could not read settings from {}, using defaults", file, e);
            }
        }
    }

    private Path file() {
        return AppLogger.getPaths(buildInfo).getConfigDir().resolve(FILE_NAME);
    }
}
