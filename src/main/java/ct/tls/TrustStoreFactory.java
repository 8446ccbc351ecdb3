/*
 * Sets the JVM-wide javax.net.ssl trust store system properties from a configured file when
 * enabled.
 */
package ct.tls;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

/**
 * Makes the application's shared truststore the JVM's default one for TLS connections.
 */
@Slf4j
public final class TrustStoreFactory {

    private TrustStoreFactory() {
    }

    /**
     * Disabled, the JVM keeps its own default truststore. Enabled, the file must exist; its type
     * follows the extension (.p12/.pfx PKCS12, else JKS).
     */
    public static void configure(Path trustStore, boolean enabled) {
        if (!enabled) {
            return;
        }
        // A missing path, or one that is not a regular file, only logs a warning and leaves the
        // properties untouched.
        if (!Files.isRegularFile(trustStore)) {
            log.warn("Truststore {} not found, using the JVM default", trustStore);
            return;
        }
        String name = trustStore.getFileName().toString().toLowerCase();
        // The extension check is case-insensitive, so certs.P12 is PKCS12, while store.jks or a
        // name without an extension is JKS.
        String type = name.endsWith(".p12") || name.endsWith(".pfx") ? "PKCS12" : "JKS";
        // The absolute path is stored, so a relative path keeps meaning the same file if the
        // working directory changes.
        System.setProperty("javax.net.ssl.trustStore", trustStore.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStoreType", type);
        log.info("Using truststore {} ({})", trustStore, type);
    }
}
