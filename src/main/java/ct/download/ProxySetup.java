/*
 * apply turns the proxy address in the settings into a host and a port. It writes them to the http
 * and https system properties, with the user and password when authentication is on. These
 * properties affect the whole JVM, and ProxyAuthenticator reads them back.
 */
package ct.download;

import app.download.SettingsModel;

import java.net.URI;
import java.net.URISyntaxException;

import lombok.extern.slf4j.Slf4j;

/**
 * Applies the proxy settings to the JVM's http and https connections through the standard
 * system properties.
 */
@Slf4j
public final class ProxySetup {

    private static final String[] SCHEMES = {"http", "https"};

    private ProxySetup() {
    }

    /**
     * The proxy address is {@code host:port} or a URL; without a port 80 is used. A disabled or
     * empty proxy leaves the properties as they are (for instance given with -D).
     */
    public static void apply(SettingsModel settings) {
        String address = settings.getUrl();
        if (!settings.isProxyEnabled() || address == null || address.isBlank()) {
            return;
        }
        URI uri = toUri(address.trim());
        if (uri == null || uri.getHost() == null) {
            log.warn("Proxy address '{}' has no host, proxy not applied", address);
            return;
        }
        // A port of -1 means the address named none; for example host:3128 gives 3128, and a bare
        // host gives 80.
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        boolean credentials = settings.isAuthEnabled() && settings.hasCredentials();
        for (String scheme : SCHEMES) {
            System.setProperty(scheme + ".proxyHost", uri.getHost());
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
            // Without credentials, the user and password properties are left as they were, so
            // values set earlier stay in place.
            if (credentials) {
                System.setProperty(scheme + ".proxyUser", settings.getUsername());
                System.setProperty(scheme + ".proxyPassword", settings.getPassword());
            }
        }
        if (credentials) {
            // The JDK refuses Basic authentication for https tunnels through a proxy unless this
            // list leaves it out.
            System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        }
        log.info("Using proxy {}:{}{}", uri.getHost(), port, credentials ? " with authentication" : "");
    }

    private static URI toUri(String address) {
        try {
            return new URI(address.contains("://") ? address : "http://" + address);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
