/*
 * Runs the overview, broker statistics, broker list, broker setting and health poll code against
 * the local single-broker Kafka. BeforeAll creates a three-partition topic once, if it is missing,
 * and all tests share it. AfterAll closes the clients the provider holds for the cluster. Every
 * test goes through one shared AdminClientProvider, whose forCluster gives the admin and brokers
 * views of a cluster.
 */
package ct.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerStats;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterFeature;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterOverview;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStats;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStatus;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.broker.BrokerAndCluster;
import ct.brokerconfig.BrokerSettingRequest;
import ct.settings.KafkaSettings;

import java.util.List;
import java.util.Set;

import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.LocalServers;

/**
 * The cluster overview, the brokers section's data, a broker setting change and the health poll,
 * against the local broker.
 */
class BrokersAndOverviewTest {

    /**
     * A topic with 3 partitions and replication factor 1, so the single broker leads all of them.
     */
    private static final String TOPIC = "brokers-overview";
    /**
     * One provider serves all tests; close(cluster) at the end releases what it opened for that
     * cluster.
     */
    private static final AdminClientProvider CLIENTS = new AdminClientProvider();
    private static ClusterContext cluster;

    @BeforeAll
    static void createTopic() throws Exception {
        cluster = cluster("local", LocalServers.kafka());
        var admin = CLIENTS.forCluster(cluster).admin();
        // The check comes first because the topic outlives a run, and creating an existing topic
        // fails.
        if (!admin.listTopics().names().get().contains(TOPIC)) {
            // all().get() blocks until the broker confirms the topic.
            admin.createTopics(List.of(new NewTopic(TOPIC, 3, (short) 1))).all().get();
        }
    }

    @AfterAll
    static void close() {
        CLIENTS.close(cluster);
    }

    private static ClusterContext cluster(String name, String servers) {
        ClusterProperties properties = new ClusterProperties();
        properties.setName(name);
        properties.setBootstrapServers(servers);
        return new ClusterContext(properties);
    }

    @Test
    void overviewCountsTheClusterAndItsFeatures() throws Exception {
        // await().getValue() blocks until the overview is ready.
        ClusterOverview overview = new KafkaService(CLIENTS).getClusterOverview(cluster).await().getValue();

        assertEquals(ClusterStatus.ONLINE, overview.getStatus());
        assertEquals(1, overview.getBrokerCount());
        assertEquals(1, overview.getActiveController());
        assertTrue(overview.getVersion().startsWith("3.9"), overview.getVersion());
        assertTrue(overview.getTopicCount() >= 1);
        // single broker: every partition and replica is in sync
        assertEquals(0, overview.getTotalPartitions());
        assertEquals(overview.getReplicaCount(), overview.getInSyncReplicaCount());
        // At least the three partitions of TOPIC count as in sync.
        assertTrue(overview.getInSyncPartitions() >= 3);
        // Connect is expected to be absent because this cluster's properties configure no Connect
        // worker.
        assertTrue(overview.getFeatures().contains(ClusterFeature.TOPIC_DELETION));
        assertTrue(!overview.getFeatures().contains(ClusterFeature.KAFKA_CONNECT));
    }

    @Test
    void brokerStatsFillTheCards() throws Exception {
        BrokerStats stats = CLIENTS.forCluster(cluster).brokers().fetchStats();

        assertEquals(1, stats.getBrokerCount());
        assertEquals(1, stats.getControllerId());
        // The local broker runs in KRaft mode, with node 1 as controller.
        assertEquals(BrokerStats.ControllerType.KRAFT, stats.getRole());
        assertEquals(0, stats.getLogCount());
        assertEquals(stats.getVersion(), stats.getTopicCount());
        assertEquals(0, stats.getReplicaCount());
    }

    @Test
    void brokerListHoldsLoadLogDirsAndSettings() throws Exception {
        List<BrokerAndCluster> brokers = CLIENTS.forCluster(cluster).brokers().fetchBrokers();

        assertEquals(1, brokers.size());
        BrokerAndCluster broker = brokers.getFirst();
        // Node 1 on port 9092 is the local broker.
        assertEquals(1, broker.getBroker().getId());
        assertEquals(9092, broker.getNode().getPort());
        assertEquals(0d, broker.getBroker().getReplicaSkew());
        // The single broker leads at least the three TOPIC partitions.
        assertTrue(broker.getBroker().getLeaderCount() >= 3);
        // The first log directory lists TOPIC with partitions 0, 1 and 2, in that order.
        assertTrue(broker.getLogDirs().getFirst().getTopics().stream()
                .anyMatch(t -> t.getTopic().equals(TOPIC) && t.getPartitions().equals(List.of(0, 1, 2))));
        assertTrue(broker.getConfigEntries().stream().anyMatch(s -> s.getName().equals("log.cleaner.threads")));
    }

    @Test
    void settingIsSetThenClearedToItsDefault() throws Exception {
        SettingsService service = new SettingsService(CLIENTS);
        // Both requests share this builder, with broker 1, the name and the value 2; only the type
        // changes between them.
        BrokerSettingRequest.Builder request = BrokerSettingRequest.builder().brokerId(1).name("log.cleaner.threads").value("2");

        // UPDATE sets a dynamic broker override, and the returned settings are searched for the
        // changed name.
        BrokerSetting set = find(service.apply(cluster, request.type(BrokerSettingRequest.Type.UPDATE).build()));
        assertEquals("2", set.getValue());
        assertEquals(ConfigEntry.ConfigSource.DYNAMIC_BROKER_CONFIG, set.getSource());

        // DELETE drops the override, so the value falls back to the default of 1 and shows
        // DEFAULT_CONFIG as its source.
        BrokerSetting cleared = find(service.apply(cluster, request.type(BrokerSettingRequest.Type.DELETE).build()));
        assertEquals("1", cleared.getValue());
        assertEquals(ConfigEntry.ConfigSource.DEFAULT_CONFIG, cleared.getSource());
    }

    private static BrokerSetting find(List<BrokerSetting> settings) {
        // orElseThrow fails the test if the setting is missing from the returned list.
        return settings.stream().filter(s -> s.getName().equals("log.cleaner.threads")).findFirst().orElseThrow();
    }

    @Test
    void healthPollReportsOnlineAndUnreachableClusters() {
        ClusterStatsPoller poller = new ClusterStatsPoller(CLIENTS);

        // poll returns a result rather than throwing; its status and error tell an online cluster
        // from an offline one.
        ClusterStats online = poller.poll(cluster);
        assertEquals(ClusterStatus.ONLINE, online.getStatus());
        assertNull(online.getError());
        assertEquals(1, online.getClusterDescription().getController().id());
        assertTrue(online.getTopics().contains(TOPIC));

        // Nothing listens on port 1 of localhost, so the poll cannot reach a broker.
        ClusterContext down = cluster("down", "localhost:1");
        // the preferences' API timeout, short for this try
        KafkaSettings quick = new KafkaSettings();
        // Timeouts of 2 and 3 seconds keep the failing poll short, and the finally block restores
        // the default settings.
        quick.setRequestTimeoutMs(2000);
        quick.setApiTimeoutMs(3000);
        KafkaSettings.use(() -> quick);
        try {
            ClusterStats offline = poller.poll(down);
            assertEquals(ClusterStatus.OFFLINE, offline.getStatus());
            assertNotNull(offline.getError());
            // An offline result is expected to have an empty topic collection.
            assertEquals(Set.of(), Set.copyOf(offline.getTopics()));
        } finally {
            KafkaSettings.use(KafkaSettings::new);
            // Also closes the clients opened for the down cluster.
            CLIENTS.close(down);
        }
    }
}
