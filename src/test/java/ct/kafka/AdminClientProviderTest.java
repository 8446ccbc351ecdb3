/*
 * Checks the Kafka client Properties that AdminClientProvider.clientProperties builds from a
 * cluster's settings: the bootstrap servers, the SASL_SSL security entries and the two timeouts
 * from the installed KafkaSettings. The test installs custom settings through KafkaSettings.use,
 * and the AfterEach hook puts back a fresh default so other tests are unaffected.
 */
package ct.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.ClusterSecurity;

import ct.security.KeyStoreType;
import ct.security.SecurityType;
import ct.settings.KafkaSettings;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Kafka client settings a cluster's connection gives: security from its Security tab and the
 * timeouts from the preferences.
 */
class AdminClientProviderTest {

    @AfterEach
    void defaultSettings() {
        // KafkaSettings.use takes a supplier, so the default is restored as a new instance.
        KafkaSettings.use(KafkaSettings::new);
    }

    @Test
    void saslSslClusterGivesItsSecurityAndThePreferencesTimeouts() {
        KafkaSettings settings = new KafkaSettings();
        settings.setRequestTimeoutMs(12000);
        settings.setApiTimeoutMs(24000);
        KafkaSettings.use(() -> settings);

        ClusterProperties cluster = new ClusterProperties();
        // The surrounding spaces are expected to be trimmed in the result.
        cluster.setBootstrapServers(" localhost:9092 ");
        // The third argument is expected back as the truststore type JKS, and the second as the
        // keystore type PKCS12.
        ClusterSecurity security = new ClusterSecurity(SecurityType.SASL_SSL, KeyStoreType.PKCS12, KeyStoreType.JKS);
        security.setSaslType("SCRAM-SHA-512");
        security.setJaasConfig("org.apache.kafka.common.security.scram.ScramLoginModule required;");
        security.setTruststoreLocation("/tmp/trust.jks");
        security.setTruststorePassword("secret");
        security.setKeystoreLocation("/tmp/key.p12");
        cluster.setSecurity(security);

        Properties props = AdminClientProvider.clientProperties(cluster);

        assertEquals("localhost:9092", props.get("bootstrap.servers"));
        assertEquals("SASL_SSL", props.get("security.protocol"));
        assertEquals("SCRAM-SHA-512", props.get("sasl.mechanism"));
        assertEquals("/tmp/trust.jks", props.get("ssl.truststore.location"));
        assertEquals("JKS", props.get("ssl.truststore.type"));
        // An empty endpoint identification algorithm is expected, which the Kafka client reads as
        // host name checking turned off.
        assertEquals("", props.get("ssl.endpoint.identification.algorithm"));
        // the key store only counts for two-way SSL
        assertFalse(props.containsKey("ssl.keystore.location"));
        // The timeouts are expected as Integer values taken from the settings, not as strings.
        assertEquals(12000, props.get("request.timeout.ms"));
        assertEquals(24000, props.get("default.api.timeout.ms"));

        // Turning on two-way SSL makes the keystore entries appear, with the type PKCS12 given as
        // the constructor's second argument.
        security.setTwoWaySslEnabled(true);
        assertEquals("PKCS12", AdminClientProvider.clientProperties(cluster).get("ssl.keystore.type"));
    }
}
