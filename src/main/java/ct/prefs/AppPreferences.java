/*
 * Reads and writes Kerberos and trust store preferences in one Java user preferences node, using
 * DEFAULTS for any key the node lacks. DEFAULTS is also the list of allowed keys: defaultOf throws
 * for any other key, so resetKey, setValues and the getters reject it. Writes go through put,
 * which removes the key when the value is blank. Proxy settings come from AppSettings instead.
 */
package ct.prefs;

import app.buildinfo.BuildInfo;
import app.config.TrustStoreConfig;
import app.download.SettingsModel;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import ct.proxy.ProxyConfigurator;
import ct.settings.AppSettings;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Preferences kept in the Java preferences node of the application. A key absent from the node
 * has its default value.
 */
public class AppPreferences {

    private static final String NODE = "/com/brabevex/kafkio";

    private static final String KRB5_CONFIG_PATH = "krb5ConfigPath";
    private static final String KRB5_REALM = "krb5Realm";
    private static final String KRB5_KDC = "krb5Kdc";
    private static final String TRUSTSTORE_ENABLED = "trustStoreEnabled";
    private static final String TRUSTSTORE_USE_DEFAULT = "trustStoreUseDefault";
    private static final String TRUSTSTORE_PATH = "trustStorePath";

    /**
     * Booleans are kept as strings too, and getBoolean parses them with Boolean.parseBoolean.
     */
    private static final Map<String, String> DEFAULTS = Map.ofEntries(
            Map.entry(KRB5_CONFIG_PATH, ""),
            Map.entry(KRB5_REALM, ""),
            Map.entry(KRB5_KDC, ""),
            Map.entry(TRUSTSTORE_ENABLED, "false"),
            Map.entry(TRUSTSTORE_USE_DEFAULT, "true"),
            Map.entry(TRUSTSTORE_PATH, ""));

    private final Preferences node = Preferences.userRoot().node(NODE);

    @Inject
    private BuildInfo buildInfo;

    /**
     * @throws IllegalArgumentException for a key that is not a preference
     */
    public void resetKey(String key) {
        // Called only for its check, so an unknown key throws before anything is removed.
        defaultOf(key);
        // Not flushed here, unlike resetAll and the setters.
        node.remove(key);
    }

    public void resetAll() throws BackingStoreException {
        node.clear();
        node.flush();
    }

    public KerberosSettings getKerberosSettings() {
        return new KerberosSettings(get(KRB5_CONFIG_PATH), get(KRB5_REALM), get(KRB5_KDC));
    }

    /**
     * Stores the Kerberos settings; blank values remove their key, so they read as unset.
     */
    public void setKerberosSettings(KerberosSettings settings) throws BackingStoreException {
        put(KRB5_CONFIG_PATH, settings.getConfigPath());
        put(KRB5_REALM, settings.getRealm());
        put(KRB5_KDC, settings.getKdc());
        node.flush();
    }

    /**
     * The preferences set in the node, by key.
     */
    public Map<String, String> getValues() {
        Map<String, String> values = new TreeMap<>();
        try {
            for (String key : node.keys()) {
                // Only keys actually stored appear, so preferences still at their default are
                // absent; the TreeMap orders the rest by key.
                values.put(key, node.get(key, null));
            }
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * @throws IllegalArgumentException for a key that is not a preference
     */
    public void setValues(Map<String, String> values) throws BackingStoreException {
        // Every key is checked first, so one unknown key throws before any value is written.
        values.keySet().forEach(AppPreferences::defaultOf);
        values.forEach(this::put);
        node.flush();
    }

    private void put(String key, String value) {
        // Removing instead of storing a blank makes get return the DEFAULTS value afterwards.
        if (value == null || value.isBlank()) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
    }

    /**
     * The proxy that the Network tab keeps in the settings file. AppSettings injects this class,
     * so it is looked up here instead of injected.
     */
    public SettingsModel getProxySettings() {
        return ProxyConfigurator.settingsOf(Injector.instantiateModelOrService(AppSettings.class).getProxy());
    }

    public TrustStoreConfig getTrustStoreConfig() {
        // TrustStoreConfig only calls the static DesktopActions.getBinaryDir, so it needs no
        // desktop instance.
        return new TrustStoreConfig(null, buildInfo, new SimpleBooleanProperty(getBoolean(TRUSTSTORE_USE_DEFAULT)),
                getBoolean(TRUSTSTORE_ENABLED), get(TRUSTSTORE_PATH));
    }

    private String get(String key) {
        return node.get(key, defaultOf(key));
    }

    private boolean getBoolean(String key) {
        // Preferences.getBoolean also falls back to the default when the stored text is neither
        // true nor false, ignoring case.
        return node.getBoolean(key, Boolean.parseBoolean(defaultOf(key)));
    }

    private static String defaultOf(String key) {
        String value = DEFAULTS.get(key);
        if (value == null) {
            throw new IllegalArgumentException(Localizer.translate("Unknown preference key '%0'", key));
        }
        return value;
    }
}
