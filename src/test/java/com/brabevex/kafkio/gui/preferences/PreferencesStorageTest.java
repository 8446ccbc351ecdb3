/*
 * Round-trips preference values through storage: tab models write into AppSettings or
 * AppPreferences, which save them, and fresh instances read them back. Each test runs with
 * user.home in a temporary folder, the preferences node cleared and the Injector emptied. Only the
 * build info is registered, and a DialogService proxy answers every call with null. The tests
 * cover saving, export and import, the --delpr start option, proxy settings applied at start, and
 * moving the settings to the memory stick folder and back.
 */
package com.brabevex.kafkio.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import app.buildinfo.BuildInfo;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.common.util.FileUtil;
import com.brabevex.kafkio.cli.CommandLineOptions;
import com.brabevex.kafkio.cli.StartupHandler;
import com.brabevex.kafkio.gui.preferences.general.GeneralTabViewModel;
import com.brabevex.kafkio.gui.preferences.kafka.KafkaPreferencesModel;
import com.brabevex.kafkio.gui.preferences.kerberos.KerberosTabModel;
import com.brabevex.kafkio.gui.preferences.memorystick.MemoryStickController;
import com.brabevex.kafkio.gui.preferences.network.NetworkTabModel;

import ct.download.ProxySetup;
import ct.io.StorageLocation;
import ct.logging.AppLogger;
import ct.prefs.AppPreferences;
import ct.settings.AppSettings;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the preference tabs store: kept and read back, exported and imported, reset from the
 * command line, and moved to the memory stick folder and back.
 */
class PreferencesStorageTest {

    @TempDir
    Path home;
    private String originalHome;
    private BuildInfo buildInfo;
    private DialogService dialogs;

    @BeforeEach
    void setUp() throws Exception {
        // Skipped when XDG_DATA_HOME is set, since only user.home is redirected.
        assumeTrue(System.getenv("XDG_DATA_HOME") == null);
        originalHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // The java.util.prefs node is not reliably covered by the moved home, so it is cleared
        // around every test.
        Preferences.userRoot().node("/com/brabevex/kafkio").clear();
        Injector.forgetAll();
        buildInfo = new BuildInfo(PreferencesStorageTest.class);
        // Kept in a field so that the proxy test can register it again after emptying the
        // Injector.
        Injector.setModelOrService(BuildInfo.class, buildInfo);
        // No dialog matters here, and every call returns null.
        dialogs = (DialogService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DialogService.class},
                (proxy, method, args) -> null);
    }

    @AfterEach
    void tearDown() throws Exception {
        System.setProperty("user.home", originalHome);
        Preferences.userRoot().node("/com/brabevex/kafkio").clear();
        Injector.forgetAll();
    }

    /**
     * Returns a fresh AppSettings on each call, its members injected with no configuration value
     * for any key, so a second instance reads what the first saved instead of sharing its state.
     */
    private static AppSettings newSettings() {
        AppSettings settings = new AppSettings();
        Injector.injectMembers(settings, key -> null);
        return settings;
    }

    @Test
    void storedSettingsAreReadBack() {
        AppSettings settings = newSettings();
        KafkaPreferencesModel kafka = new KafkaPreferencesModel(dialogs, settings);
        kafka.setValues();
        kafka.getRequestTimeoutMs().set(20000);
        kafka.getAvroShowNulls().set(false);
        // Each model writes its fields into the shared settings, and nothing is persisted until
        // the save below.
        kafka.storeSettings();
        GeneralTabViewModel general = new GeneralTabViewModel(dialogs, settings);
        general.setValues();
        general.fontOverrideProperty().set(true);
        general.fontSizeTextProperty().set("16");
        general.selectedTheme().set(GeneralTabViewModel.Theme.DARK);
        general.storeSettings();
        settings.save();

        // A new instance shows the values came from storage: 20000, false, true, 16, and the theme
        // stored by its name "DARK".
        AppSettings read = newSettings();
        assertEquals(20000, read.getConfig().getRequestTimeoutMs());
        assertFalse(read.getConfig().isAvroShowNulls());
        assertTrue(read.getGeneralSettings().isFontOverride());
        assertEquals(16, read.getGeneralSettings().getFontSize());
        assertEquals("DARK", read.getGeneralSettings().getTheme());
    }

    @Test
    void exportedPreferencesAreImported() throws Exception {
        AppSettings settings = newSettings();
        settings.getConfig().setApiTimeoutMs(90000);
        // The Kerberos realm lives in AppPreferences and is written here through its key, while
        // the API timeout lives in the settings config; the export covers both.
        Injector.instantiateModelOrService(AppPreferences.class).setValues(java.util.Map.of("krb5Realm", "EXAMPLE.COM"));
        // The export writes kafkio-preferences.xml into the given folder, and the import below
        // reads that name.
        settings.exportTo(home);

        settings.getConfig().setApiTimeoutMs(1000);
        settings.reset();
        // After reset the realm reads as empty, so only the import can bring it back.
        assertEquals("", Injector.instantiateModelOrService(AppPreferences.class).getKerberosSettings().getRealm());

        settings.importFrom(home.resolve("kafkio-preferences.xml"));
        // Read through a new instance, so the 90000 comes from what the import stored, not from
        // the 1000 set in memory.
        assertEquals(90000, newSettings().getConfig().getApiTimeoutMs());
        assertEquals("EXAMPLE.COM", Injector.instantiateModelOrService(AppPreferences.class).getKerberosSettings().getRealm());
    }

    @Test
    void delprResetsAKerberosKeySetInTheTab() throws Exception {
        AppPreferences preferences = Injector.instantiateModelOrService(AppPreferences.class);
        KerberosTabModel model = new KerberosTabModel(dialogs, preferences);
        model.setValues();
        model.getRealm().set("EXAMPLE.COM");
        model.getKdc().set("kdc.example.com");
        model.storeSettings();
        assertEquals("kdc.example.com", preferences.getKerberosSettings().getKdc());
        // Storing a Kerberos change yields restart warnings.
        assertFalse(model.getRestartWarnings().isEmpty());

        // Building the handler for an initial start applies the --delpr option at once: only the
        // named key krb5Kdc is reset to empty, and the realm stays.
        new StartupHandler(StartupHandler.StartMode.INITIAL_START, new CommandLineOptions(buildInfo, new String[]{"--delpr", "krb5Kdc"}),
                preferences, new FileMonitor());

        assertEquals("", preferences.getKerberosSettings().getKdc());
        assertEquals("EXAMPLE.COM", preferences.getKerberosSettings().getRealm());
    }

    @Test
    void aProxySavedInTheNetworkTabWithoutLoginIsAppliedAtTheNextStart() {
        AppSettings settings = Injector.instantiateModelOrService(AppSettings.class);
        NetworkTabModel network = new NetworkTabModel(dialogs, settings);
        network.setValues();
        network.getEnabled().set(true);
        network.getUrl().set("localhost:3999");
        network.storeSettings();
        settings.save();
        // After all instances are forgotten and only the build info is registered again,
        // AppPreferences is read from storage, as at a fresh start.
        Injector.forgetAll();
        Injector.setModelOrService(BuildInfo.class, buildInfo);
        try {
            // as KafkIoBootstrap applies it at the start
            ProxySetup.apply(Injector.instantiateModelOrService(AppPreferences.class).getProxySettings());
            assertEquals("localhost", System.getProperty("https.proxyHost"));
            assertEquals("3999", System.getProperty("http.proxyPort"));
            // No user was set in the tab, so no proxy user property is set.
            assertNull(System.getProperty("http.proxyUser"));
        } finally {
            // System properties are shared by the whole JVM, so these are cleared; otherwise later
            // HTTP connections in the same run would use the proxy.
            for (String property : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                System.clearProperty(property);
            }
        }
    }

    @Test
    void memoryStickModeMovesTheSettingsBesideTheProgramAndBack() throws Exception {
        Path userDir = AppLogger.getPaths(buildInfo).getConfigDir();
        Path stickDir = StorageLocation.memoryStickDir();
        // The finally block deletes the whole stick folder, so the test runs only when no such
        // folder existed before.
        assumeTrue(!Files.exists(stickDir));
        AppSettings settings = newSettings();
        settings.getConfig().setKsqlDbReadTimeoutMs(4242);
        settings.save();
        try {
            // The controller lists each file to copy from the user folder to the stick folder;
            // prepareTarget runs first, and every copy must succeed.
            MemoryStickController controller = new MemoryStickController(userDir, stickDir);
            controller.prepareTarget();
            controller.getFiles().forEach(file -> assertTrue(FileUtil.copyFile(file.getSource(), file.getTarget())));
            // Switches storage to the stick folder, and the config dir follows, as checked below.
            StorageLocation.apply(stickDir, "test");

            assertEquals(stickDir, AppLogger.getPaths(buildInfo).getConfigDir());
            AppSettings onStick = newSettings();
            assertEquals(4242, onStick.getConfig().getKsqlDbReadTimeoutMs());
            onStick.getConfig().setKsqlDbReadTimeoutMs(4343);
            onStick.save();
            // The save on the stick wrote 4343 there and left 4242 in the user folder's
            // settings.json.
            assertTrue(Files.readString(stickDir.resolve("settings.json")).contains("4343"));
            assertTrue(Files.readString(userDir.resolve("settings.json")).contains("4242"));

            StorageLocation.apply(userDir, "test");
            assertEquals(userDir, AppLogger.getPaths(buildInfo).getConfigDir());
        } finally {
            // Storage always returns to the user folder, even when an assertion failed, so later
            // tests do not store into the stick folder.
            StorageLocation.apply(userDir, "test");
            try (var files = Files.walk(stickDir)) {
                // Reverse order puts each file before the folder that holds it, so every folder is
                // empty by the time it is deleted.
                for (Path file : files.sorted(java.util.Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}
