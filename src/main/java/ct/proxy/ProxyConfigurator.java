/*
 * Turns ProxySettings into the SettingsModel that ProxySetup applies. It installs a
 * ProxyAuthenticator as the JVM-wide default only when proxy, authentication and credentials are
 * all present.
 */
package ct.proxy;

import app.download.SettingsModel;

import ct.download.ProxyAuthenticator;
import ct.download.ProxySetup;
import ct.settings.ProxySettings;

import java.net.Authenticator;

/**
 * Applies the proxy of the application settings to the JVM, with its credentials if it needs any.
 */
public final class ProxyConfigurator {

    private ProxyConfigurator() {
    }

    public static void apply(ProxySettings proxy) {
        SettingsModel settings = settingsOf(proxy);
        ProxySetup.apply(settings);
        // Otherwise any default Authenticator set earlier stays in place; nothing here clears it.
        if (settings.isProxyEnabled() && settings.isAuthEnabled() && settings.hasCredentials()) {
            Authenticator.setDefault(new ProxyAuthenticator());
        }
    }

    public static SettingsModel settingsOf(ProxySettings proxy) {
        return new SettingsModel(proxy.isEnabled(), "proxy", proxy.getUrl(), proxy.getUsername(),
                proxy.isAuthenticated(), proxy.getPassword(), null, false, false, null);
    }
}
