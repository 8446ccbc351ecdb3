/*
 * Fills the inherited keyStore from a certificate file. load keeps the store password through the
 * inherited chars helper and parses every certificate the X.509 factory finds in the file. Each
 * one becomes a trusted-certificate entry, and a file with none is rejected.
 */
package security.keystore;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Puts the X.509 certificates of a CRT/PEM (or DER) file into a JKS trust store, one trusted
 * certificate entry each.
 */
public class CertificateKeyStoreWriter extends KeyStoreWriter {

    public void load(String file, String storePassword) throws Exception {
        this.storePassword = chars(storePassword);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            int index = 0;
            for (Certificate certificate : factory.generateCertificates(in)) {
                String alias = certificate instanceof X509Certificate x509
                        ? x509.getSubjectX500Principal().getName() : "certificate";
                // The alias is the subject DN, or certificate for a non-X.509 one. The first entry
                // keeps it bare and later ones add their position, so three certificates give A, B
                // (2) and C (3).
                keyStore.setCertificateEntry(index++ == 0 ? alias : alias + " (" + index + ")", certificate);
            }
            // index counts the entries added, so 0 means the file held no certificate at all.
            if (index == 0) {
                throw new IllegalArgumentException("No certificate found in " + file);
            }
        }
    }
}
