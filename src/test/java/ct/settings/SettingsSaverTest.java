/*
 * Saves cluster connections through SettingsSaver under a temporary home and reads them back with
 * a fresh saver. Each saver loads clusters.json from disk, so every check proves persistence
 * rather than in-memory state. It also covers replacing a cluster by id and removing it. An
 * unreadable file yields no clusters and is first copied to a .bak file. A separate check shows
 * that MaskingObjectMapper hides secret fields while leaving the rest readable.
 */
package ct.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import app.buildinfo.BuildInfo;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;

import ct.security.KeyStoreType;
import ct.security.SecurityType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import json.masking.MaskingObjectMapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsSaverTest {

    @TempDir
    Path home;
    private String originalHome;

    @BeforeEach
    void setUp() throws Exception {
        // appdirs puts the data folder under user.home unless XDG_DATA_HOME names another
        assumeTrue(System.getenv("XDG_DATA_HOME") == null);
        originalHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        Injector.forgetAll();
        Injector.setModelOrService(BuildInfo.class, new BuildInfo(SettingsSaverTest.class));
    }

    @AfterEach
    void tearDown() {
        if (originalHome != null) {
            System.setProperty("user.home", originalHome);
        }
        Injector.forgetAll();
    }

    /**
     * Each call gives a new saver that loads the clusters file afresh, so its contents reflect
     * only what is on disk.
     */
    private static SettingsSaver newSaver() {
        SettingsSaver saver = new SettingsSaver();
        Injector.injectMembers(saver, key -> null);
        return saver;
    }

    /**
     * The fixture covers a main connection with SASL_SSL, a PKCS12 truststore and a password, plus
     * one Connect entry with a PEM keystore, so the nested lists and enums can be checked after a
     * round trip.
     */
    private static ClusterContext cluster() {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("conn-prod");
        properties.setBootstrapServers("broker1:9093,broker2:9093");
        properties.setColor("#FF0000FF");
        properties.getSecurity().setSecurityType(SecurityType.SASL_SSL);
        properties.getSecurity().setSaslType("SCRAM-SHA-512");
        properties.getSecurity().setTruststoreKeyType(KeyStoreType.PKCS12);
        properties.getSecurity().setTruststorePassword("trust-secret");
        Security connect = new Security();
        connect.setName("conn-connect");
        connect.setUrl("http://localhost:8083");
        connect.setKeystoreKeyType(KeyStoreType.PEM);
        properties.getConnect().setUse(true);
        properties.getConnect().setSecurities(List.of(connect));
        return new ClusterContext(properties);
    }

    @Test
    void clustersAreSavedAndReloaded() throws Exception {
        ClusterContext cluster = cluster();
        newSaver().saveCluster(cluster);

        Path file = home.resolve(".local/share/KafkIO/config/clusters.json");
        assertTrue(Files.isRegularFile(file));
        // passwords are kept as entered; they are masked only where the config is shown
        assertTrue(Files.readString(file).contains("trust-secret"));

        // A new saver reads the file, so every field below has passed through JSON.
        SettingsSaver reloaded = newSaver();
        assertEquals(1, reloaded.getClustersConfig().getClusters().size());
        ClusterContext read = reloaded.getClustersConfig().getClusters().getFirst();
        ClusterProperties properties = read.getClusterProperties();
        // The id survives the round trip, which is what lets a later save replace this entry
        // rather than add a second one.
        assertEquals(cluster.getId(), read.getId());
        assertEquals("conn-prod", properties.getName());
        assertEquals("broker1:9093,broker2:9093", properties.getBootstrapServers());
        assertEquals("#FF0000FF", properties.getColor());
        assertEquals(SecurityType.SASL_SSL, properties.getSecurity().getSecurityType());
        assertEquals("SCRAM-SHA-512", properties.getSecurity().getSaslType());
        assertEquals(KeyStoreType.PKCS12, properties.getSecurity().getTruststoreKeyType());
        assertEquals("trust-secret", properties.getSecurity().getTruststorePassword());
        assertTrue(properties.getConnect().isUse());
        assertEquals("conn-connect", properties.getConnect().getSecurities().getFirst().getName());
        assertEquals(KeyStoreType.PEM, properties.getConnect().getSecurities().getFirst().getKeystoreKeyType());

        // replacing by id, then deleting
        properties.setName("conn-renamed");
        // The reloaded entry has the same id, so saving it replaces the stored cluster and the
        // count stays at one.
        reloaded.saveCluster(read);
        assertEquals("conn-renamed", newSaver().getClustersConfig().getClusters().getFirst().getClusterProperties().getName());
        reloaded.removeCluster(read);
        assertTrue(newSaver().getClustersConfig().getClusters().isEmpty());
    }

    @Test
    void unreadableClustersFileIsKeptBeforeItIsOverwritten() throws Exception {
        Path file = home.resolve(".local/share/KafkIO/config/clusters.json");
        Files.createDirectories(file.getParent());
        // The truncated JSON cannot be parsed.
        Files.writeString(file, "{\"clusters\": [");

        // Loading falls back to an empty cluster list instead of failing.
        assertTrue(newSaver().getClustersConfig().getClusters().isEmpty());

        try (var copies = Files.list(file.getParent())) {
            // The copy's name starts with clusters.json. and ends in .bak, and it holds the
            // unreadable text unchanged.
            Path backup = copies.filter(path -> path.getFileName().toString().startsWith("clusters.json.")
                    && path.getFileName().toString().endsWith(".bak")).findFirst().orElseThrow();
            assertEquals("{\"clusters\": [", Files.readString(backup));
        }
    }

    @Test
    void shownConfigMasksThePasswords() throws Exception {
        ClusterProperties properties = cluster().getClusterProperties();
        // A user:password value is added so that a second kind of secret field is also covered by
        // the masking check.
        properties.getConnect().getSecurities().getFirst().setBasicAuthUserPass("user:connect-secret");

        String shown = new MaskingObjectMapper().writeValueAsString(properties);

        assertFalse(shown.contains("trust-secret"), shown);
        assertFalse(shown.contains("connect-secret"), shown);
        // Each password is replaced by four asterisks rather than dropped, so the field still
        // shows up.
        assertTrue(shown.contains("\"truststorePassword\":\"****\""), shown);
        // Fields that are not secret are written unchanged.
        assertTrue(shown.contains("\"bootstrapServers\":\"broker1:9093,broker2:9093\""), shown);
    }
}
