/*
 * Opens a PKCS12 file with the store password and copies every alias into the inherited JKS store,
 * so a later store call writes the converted file. Key entries keep their certificate chain and
 * are protected with the key password. Other entries go in as certificate entries.
 */
package security.keystore;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;

/**
 * Copies the keys and certificates of a PKCS12 (P12/PFX) file into a JKS key store.
 */
public class Pkcs12KeyStoreWriter extends KeyStoreWriter {

    /**
     * Reads the PKCS12 file; its keys keep the key password (the store password when none is
     * given), and the JKS file is written with the store password.
     */
    public void load(String file, String storePassword, String keyPassword) throws Exception {
        this.storePassword = chars(storePassword);
        // A null or empty key password falls back to the very array of the store password, so
        // load(f, "s", "") protects the keys with "s".
        char[] keyChars = keyPassword == null || keyPassword.isEmpty() ? this.storePassword : keyPassword.toCharArray();
        KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            pkcs12.load(in, this.storePassword);
        }
        // Aliases keep their names in the JKS store. An alias that already exists there is
        // overwritten by setKeyEntry or setCertificateEntry.
        for (String alias : Collections.list(pkcs12.aliases())) {
            if (pkcs12.isKeyEntry(alias)) {
                keyStore.setKeyEntry(alias, pkcs12.getKey(alias, keyChars), keyChars, pkcs12.getCertificateChain(alias));
            } else {
                keyStore.setCertificateEntry(alias, pkcs12.getCertificate(alias));
            }
        }
    }
}
