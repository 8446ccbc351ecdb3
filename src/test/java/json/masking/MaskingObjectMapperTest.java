package json.masking;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.model.cluster.ClusterProperties;

import org.junit.jupiter.api.Test;

class MaskingObjectMapperTest {

    @Test
    void secretsOfTheClusterConfigAreMasked() throws Exception {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("secure");
        properties.setBootstrapServers("localhost:9093");
        properties.getSecurity().setKeystorePassword("ks-secret");
        properties.getSecurity().setJaasConfig(
                "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"alice\" password=\"jaas-secret\";");

        String json = new MaskingObjectMapper().writeValueAsString(properties);

        assertFalse(json.contains("ks-secret"), json);
        assertFalse(json.contains("jaas-secret"), json);
        assertTrue(json.contains("username=\\\"alice\\\""), json);
        assertTrue(json.contains("localhost:9093"), json);
    }
}
