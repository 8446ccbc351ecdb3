package security.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JKS converter's two sources: a PKCS12 key store and PEM certificates, made with the JDK's
 * keytool.
 */
class KeyStoreWriterTest {

    @TempDir
    Path dir;

    private void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }

    private static KeyStore readJks(Path file, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    @Test
    void pkcs12AndPemBecomeJks() throws Exception {
        Path p12 = dir.resolve("client.p12");
        keytool("-genkeypair", "-alias", "conn-client", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=conn-client",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.toString(), "-storepass", "changeit");
        Path pem = dir.resolve("client.pem");
        keytool("-exportcert", "-rfc", "-alias", "conn-client", "-keystore", p12.toString(),
                "-storepass", "changeit", "-file", pem.toString());

        Pkcs12KeyStoreWriter keys = new Pkcs12KeyStoreWriter();
        keys.load(p12.toString(), "changeit", "");
        Path keysJks = dir.resolve("keys.jks");
        keys.store(keysJks);
        KeyStore keyStore = readJks(keysJks, "changeit");
        assertTrue(keyStore.isKeyEntry("conn-client"));
        assertTrue(keyStore.getKey("conn-client", "changeit".toCharArray()) != null);

        CertificateKeyStoreWriter certificates = new CertificateKeyStoreWriter();
        certificates.load(pem.toString(), "trustpass");
        Path trustJks = dir.resolve("trust.jks");
        certificates.store(trustJks);
        KeyStore trustStore = readJks(trustJks, "trustpass");
        assertEquals(1, trustStore.size());
        assertTrue(trustStore.isCertificateEntry(trustStore.aliases().nextElement()));
    }
}
