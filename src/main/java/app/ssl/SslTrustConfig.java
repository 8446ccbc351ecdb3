/*
 * Builds trust managers and a TLS context once, in the constructor, from key store files named by
 * path, password and type. load opens each store, or gives null for a blank path. The trust
 * managers come from the default factory on the trust store, key managers are made only when a key
 * store was loaded, and both go into a new TLS context. Every security or file error ends
 * construction with an IllegalStateException.
 */
package app.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS settings from an optional trust store and an optional key store. Without a trust store the
 * JVM's default trusted certificates are used; without a key store no client certificate is sent.
 */
public final class SslTrustConfig {

    private final TrustManager[] trustManagers;
    private final SSLContext sslContext;

    public SslTrustConfig(String trustStorePath, String trustStorePassword, String trustStoreType,
                          String keyStorePath, String keyStorePassword, String keyStoreType, String keyPassword) {
        try {
            final TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null store here makes the factory fall back to the JVM's default trusted
            // certificates.
            trustFactory.init(load(trustStorePath, trustStorePassword, trustStoreType));
            this.trustManagers = trustFactory.getTrustManagers();

            KeyManager[] keyManagers = null;
            final KeyStore keyStore = load(keyStorePath, keyStorePassword, keyStoreType);
            if (keyStore != null) {
                final KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // Without a key password, the store password also unlocks the keys.
                final String password = keyPassword != null ? keyPassword : keyStorePassword;
                keyFactory.init(keyStore, password == null ? null : password.toCharArray());
                keyManagers = keyFactory.getKeyManagers();
            }
            this.sslContext = SSLContext.getInstance("TLS");
            // Null key managers send no client certificate, and the null random source makes the
            // context use the default one.
            this.sslContext.init(keyManagers, trustManagers, null);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Could not set up TLS: " + e.getMessage(), e);
        }
    }

    private static KeyStore load(String path, String password, String type) throws GeneralSecurityException, IOException {
        if (path == null || path.isBlank()) {
            return null;
        }
        // Example: a path with a blank type loads the file as the JVM's default store type.
        final KeyStore store = KeyStore.getInstance(type == null || type.isBlank() ? KeyStore.getDefaultType() : type);
        // The stream is closed once the store has read it. A missing file throws
        // NoSuchFileException, an IOException, which the constructor wraps.
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            store.load(in, password == null ? null : password.toCharArray());
        }
        return store;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
