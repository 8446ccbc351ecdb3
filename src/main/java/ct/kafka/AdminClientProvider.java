/*
 * forCluster keeps one ClusterClient per cluster id. The Admin inside it is created only on the
 * first call to admin, from clientProperties, and brokers and consumers wrap that shared Admin in
 * new helper objects each time. close removes the entry and closes its Admin, so a later
 * forCluster for the same id starts a fresh client. clientProperties is static and builds the
 * Kafka settings from the cluster's properties and the current preferences alone.
 */
package ct.kafka;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.ClusterSecurity;

import ct.security.SecurityType;
import ct.settings.KafkaSettings;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.CommonClientConfigs;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.config.SslConfigs;

import lombok.extern.slf4j.Slf4j;

/**
 * Kafka clients of the open clusters: one admin client per cluster, made on first use from the
 * cluster's bootstrap servers and security settings, closed with the cluster's tab.
 */
@Slf4j
public class AdminClientProvider {

    private final Map<String, ClusterClient> clients = new ConcurrentHashMap<>();

    public ClusterClient forCluster(ClusterContext cluster) {
        // computeIfAbsent runs once per id even under concurrent calls, and the ClusterContext
        // passed first is the one kept for that id.
        return clients.computeIfAbsent(cluster.getId(), id -> new ClusterClient(cluster));
    }

    /**
     * The clusters whose clients are in use.
     */
    public List<ClusterContext> openClusters() {
        // A cluster counts from its first forCluster call on, even if its Admin was never created.
        return clients.values().stream().map(ClusterClient::getCluster).toList();
    }

    public void close(ClusterContext cluster) {
        // Removed before closing, so forCluster calls from then on make a new client.
        ClusterClient client = clients.remove(cluster.getId());
        if (client != null) {
            client.close();
        }
    }

    /**
     * The client settings of a cluster, shared by its admin client, consumers and producers:
     * bootstrap servers, the request and API timeouts of the preferences, the security protocol, SASL mechanism, JAAS config and callback
     * handlers, Kerberos service name and the SSL trust and key stores (the key store only for
     * two-way SSL).
     */
    public static Properties clientProperties(ClusterProperties cluster) {
        Properties props = new Properties();
        props.put(CommonClientConfigs.BOOTSTRAP_SERVERS_CONFIG, cluster.getBootstrapServers().trim());
        // Read at each call, so changed timeouts reach only clients built afterwards.
        KafkaSettings timeouts = KafkaSettings.current();
        props.put(CommonClientConfigs.REQUEST_TIMEOUT_MS_CONFIG, timeouts.getRequestTimeoutMs());
        props.put(CommonClientConfigs.DEFAULT_API_TIMEOUT_MS_CONFIG, timeouts.getApiTimeoutMs());
        ClusterSecurity security = cluster.getSecurity();
        SecurityType type = security.getSecurityType();
        // The SecurityType constant's name is passed as Kafka's security.protocol value, so the
        // constant names must match Kafka's protocol names.
        props.put(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, type.name());
        if (type.isSasl()) {
            putIfSet(props, SaslConfigs.SASL_MECHANISM, security.getSaslType());
            putIfSet(props, SaslConfigs.SASL_JAAS_CONFIG, security.getJaasConfig());
            putIfSet(props, SaslConfigs.SASL_CLIENT_CALLBACK_HANDLER_CLASS, security.getSaslCallbackHandlerClass());
            putIfSet(props, SaslConfigs.SASL_LOGIN_CALLBACK_HANDLER_CLASS, security.getSaslLoginCallbackHandlerClass());
            putIfSet(props, SaslConfigs.SASL_KERBEROS_SERVICE_NAME, security.getKerberosServiceName());
        }
        if (type.isSsl()) {
            // The store types are sent as enum constant names; without a trust store location, no
            // trust store entries are set at all, even when a password or type is configured.
            if (StringUtils.isNotBlank(security.getTruststoreLocation())) {
                props.put(SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG, security.getTruststoreLocation());
                props.put(SslConfigs.SSL_TRUSTSTORE_TYPE_CONFIG, security.getTruststoreKeyType().name());
                putIfSet(props, SslConfigs.SSL_TRUSTSTORE_PASSWORD_CONFIG, security.getTruststorePassword());
            }
            if (security.isTwoWaySslEnabled() && StringUtils.isNotBlank(security.getKeystoreLocation())) {
                props.put(SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG, security.getKeystoreLocation());
                props.put(SslConfigs.SSL_KEYSTORE_TYPE_CONFIG, security.getKeystoreKeyType().name());
                putIfSet(props, SslConfigs.SSL_KEYSTORE_PASSWORD_CONFIG, security.getKeystorePassword());
                putIfSet(props, SslConfigs.SSL_KEY_PASSWORD_CONFIG, security.getKeystorePrivateKeyPassword());
            }
            props.put(SslConfigs.SSL_ENDPOINT_IDENTIFICATION_ALGORITHM_CONFIG,
                    security.isValidateSslEndpointHostname() ? "https" : "");
        }
        return props;
    }

    /**
     * Blank or null values are left out, so Kafka's default applies rather than an empty setting.
     */
    private static void putIfSet(Properties props, String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            props.put(key, value);
        }
    }

    /**
     * The clients of one cluster.
     */
    public static class ClusterClient {
        private final ClusterContext cluster;
        private Admin admin;

        ClusterClient(ClusterContext cluster) {
            this.cluster = cluster;
        }

        public ClusterContext getCluster() {
            return cluster;
        }

        /**
         * Synchronized so that two threads asking at once share one Admin instead of each creating
         * one.
         */
        public synchronized Admin admin() {
            if (admin == null) {
                log.info("Creating admin client for {}", cluster.getIdName());
                admin = Admin.create(clientProperties(cluster.getClusterProperties()));
            }
            return admin;
        }

        public BrokerAdmin brokers() {
            return new BrokerAdmin(cluster, admin());
        }

        public ConsumerAdmin consumers() {
            return new ConsumerAdmin(admin());
        }

        synchronized void close() {
            if (admin != null) {
                // Waits up to two seconds for pending requests; nulling the field lets admin()
                // create a new Admin if it is called afterwards.
                admin.close(Duration.ofSeconds(2));
                admin = null;
            }
        }
    }
}
