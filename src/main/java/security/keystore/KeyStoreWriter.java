/*
 * Keeps an empty JKS key store that subclasses fill and then write to a file with storePassword. A
 * subclass must set storePassword before store is called, because store passes the field as it
 * stands.
 */
package security.keystore;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

/**
 * An in-memory Java key store (JKS) filled from another format, written out to a file with the
 * password its entries were loaded with.
 */
public abstract class KeyStoreWriter {

    protected final KeyStore keyStore;
    protected char[] storePassword;

    protected KeyStoreWriter() {
        try {
            keyStore = KeyStore.getInstance("JKS");
            // Loading from a null stream initialises an empty store. A KeyStore can take entries
            // and be stored only after it has been loaded.
            keyStore.load(null, null);
        } catch (Exception e) {
            throw new IllegalStateException("No JKS key store available", e);
        }
    }

    public void store(Path path) throws Exception {
        try (OutputStream out = Files.newOutputStream(path)) {
            keyStore.store(out, storePassword);
        }
    }

    /**
     * A null password becomes an empty array, so subclasses always get an array back.
     */
    protected static char[] chars(String password) {
        return password == null ? new char[0] : password.toCharArray();
    }
}
