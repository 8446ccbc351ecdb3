/*
 * Drives each preference tab's model directly, outside any window, with user.home in a temporary
 * folder and the application's preferences node cleared around every test. A dynamic proxy
 * implements DialogService and only records the text of each showMessage call, so a test can see
 * why a tab was refused. A false result from validateSettings marks the refusal.
 */
package com.brabevex.kafkio.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import app.buildinfo.BuildInfo;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.preferences.general.GeneralTabViewModel;
import com.brabevex.kafkio.gui.preferences.kafka.KafkaPreferencesModel;
import com.brabevex.kafkio.gui.preferences.kerberos.KerberosTabModel;
import com.brabevex.kafkio.gui.preferences.network.NetworkTabModel;

import ct.prefs.AppPreferences;
import ct.settings.AppSettings;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The validation rules of the preference tabs, through their models: an invalid tab is refused
 * with a message, and a valid one passes.
 */
class PreferenceTabRulesTest {

    @TempDir
    Path home;
    private String originalHome;
    private final List<String> messages = new ArrayList<>();
    private DialogService dialogs;
    private AppSettings settings;

    @BeforeEach
    void setUp() throws Exception {
        // The test is skipped, not failed, when XDG_DATA_HOME is set, since only user.home is
        // redirected here.
        assumeTrue(System.getenv("XDG_DATA_HOME") == null);
        originalHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // java.util.prefs storage is not reliably moved along with user.home, so the node is
        // cleared before and after each test.
        Preferences.userRoot().node("/com/brabevex/kafkio").clear();
        Injector.forgetAll();
        // Registered so that instances the Injector creates below can receive this build info.
        Injector.setModelOrService(BuildInfo.class, new BuildInfo(PreferenceTabRulesTest.class));
        // only the message shown for a refused tab matters here
        dialogs = (DialogService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DialogService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showMessage")) {
                        // The message text is the second argument of showMessage.
                        messages.add((String) args[1]);
                    }
                    return null;
                });
        settings = Injector.instantiateModelOrService(AppSettings.class);
    }

    @AfterEach
    void tearDown() throws Exception {
        System.setProperty("user.home", originalHome);
        Preferences.userRoot().node("/com/brabevex/kafkio").clear();
        Injector.forgetAll();
    }

    @Test
    void kafkaRequestTimeoutMayNotExceedApiTimeout() {
        KafkaPreferencesModel model = new KafkaPreferencesModel(dialogs, settings);
        model.setValues();
        // The defaults pass.
        assertTrue(model.validateSettings());

        model.getApiTimeoutMs().set(30000);
        model.getRequestTimeoutMs().set(40000);
        // A request timeout of 40000 ms above the 30000 ms API timeout is refused, with a message
        // naming the request timeout.
        assertFalse(model.validateSettings());
        assertTrue(messages.getFirst().contains("request timeout"), messages.toString());

        // raising the API timeout makes the request timeout valid again
        model.getApiTimeoutMs().set(40000);
        // At 40000 each the values are equal and pass, so the rule refuses only a request timeout
        // strictly above the API timeout.
        assertTrue(model.validateSettings());
        assertTrue(model.requestTimeoutStatus().isValid());
    }

    @Test
    void kerberosRealmNeedsKdc() {
        KerberosTabModel model = new KerberosTabModel(dialogs, Injector.instantiateModelOrService(AppPreferences.class));
        model.setValues();
        model.getRealm().set("EXAMPLE.COM");
        assertFalse(model.validateSettings());
        // The refused realm without a KDC produces exactly one message.
        assertEquals(1, messages.size());

        model.getKdc().set("kdc.example.com");
        assertTrue(model.validateSettings());
    }

    @Test
    void proxyNeedsHostAndUserWhenAuthenticated() {
        NetworkTabModel model = new NetworkTabModel(dialogs, settings);
        model.setValues();
        model.getEnabled().set(true);
        model.getUrl().set(":3128");
        // An enabled proxy whose address has a port but no host is refused.
        assertFalse(model.validateSettings());

        model.getUrl().set("proxy.example.com:3128");
        model.getAuthenticated().set(true);
        // Turning authentication on without a user name is refused; once a name is set below, the
        // tab passes without any password.
        assertFalse(model.validateSettings());

        model.getUsername().set("alice");
        assertTrue(model.validateSettings());
    }

    @Test
    void fontSizeIsCheckedOnlyWhenOverridden() {
        GeneralTabViewModel model = new GeneralTabViewModel(dialogs, settings);
        model.setValues();
        model.fontSizeTextProperty().set("99");
        // While the override is off the font size of 99 is not checked and passes, turning the
        // override on makes the same 99 fail, and 16 then passes.
        assertTrue(model.validateSettings());

        model.fontOverrideProperty().set(true);
        assertFalse(model.validateSettings());

        model.fontSizeTextProperty().set("16");
        assertTrue(model.validateSettings());
    }
}
