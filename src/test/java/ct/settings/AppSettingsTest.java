/*
 * Saves window state, a proxy password and a remembered folder through AppSettings under a
 * temporary home directory. A fresh instance then reads the settings back. Each test points
 * user.home at the temporary folder and clears the injector first, so no real settings file is
 * read or written. The test is skipped when XDG_DATA_HOME is set, since the file would then land
 * elsewhere.
 */
package ct.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import app.buildinfo.BuildInfo;

import com.airhacks.afterburner.injection.Injector;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppSettingsTest {

    @TempDir
    Path home;
    private String originalHome;

    @BeforeEach
    void setUp() throws Exception {
        // appdirs puts the data folder under user.home unless XDG_DATA_HOME names another
        assumeTrue(System.getenv("XDG_DATA_HOME") == null);
        originalHome = System.getProperty("user.home");
        // The settings file path is derived from user.home, so redirecting it keeps the test
        // inside the temporary folder.
        System.setProperty("user.home", home.toString());
        Injector.forgetAll();
        // The injector is cleared and then given a BuildInfo, so every settings instance sees the
        // same injected state.
        Injector.setModelOrService(BuildInfo.class, new BuildInfo(AppSettingsTest.class));
    }

    @AfterEach
    void tearDown() {
        // Restores user.home only when setUp got as far as saving it; an assumption that skipped
        // the test leaves it unchanged.
        if (originalHome != null) {
            System.setProperty("user.home", originalHome);
        }
        Injector.forgetAll();
    }

    private static AppSettings newSettings() {
        AppSettings settings = new AppSettings();
        // Every injected key resolves to null, so the values come only from defaults and the saved
        // file.
        Injector.injectMembers(settings, key -> null);
        return settings;
    }

    @Test
    void windowStateAndFileFolderAreSavedAndRestored() throws Exception {
        AppSettings settings = newSettings();
        WindowState state = settings.getWindowState();
        state.setMaximized(true);
        state.setX(120.5);
        state.setY(80);
        state.setWidth(900);
        state.setHeight(600);
        settings.getProxy().setPassword("secret");
        Path stores = Files.createDirectories(home.resolve("stores"));
        settings.getFileSettings().rememberLocation(stores);
        settings.save();

        // The file lands under .local/share/KafkIO/config below the redirected home.
        assertTrue(Files.isRegularFile(home.resolve(".local/share/KafkIO/config/settings.json")));

        AppSettings restored = newSettings();
        WindowState read = restored.getWindowState();
        assertTrue(read.isMaximized());
        // The fractional 120.5 comes back exactly, so the stored coordinates keep their decimals.
        assertEquals(120.5, read.getX());
        assertEquals(80, read.getY());
        assertEquals(900, read.getWidth());
        assertEquals(600, read.getHeight());
        assertEquals(stores, restored.getFileSettings().getLastDirectory());
        // the password was not to be stored
        assertNull(restored.getProxy().getPassword());
    }
}
