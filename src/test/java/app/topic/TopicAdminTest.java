/*
 * Runs TopicAdmin operations against the local broker through one AdminClientProvider shared by
 * the whole class. Every topic gets a random name and is recorded in CREATED; after all tests,
 * those topics are deleted and the cluster's clients are closed. dynamicValue reads a setting only
 * when it is set on the topic itself, which separates values a test set from inherited defaults.
 */
package app.topic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.admin.AdminService;

import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicCreationDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.kafka.AdminClientProvider;
import ct.stats.MessageCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.LocalServers;

/**
 * The topic operations of the Topics section against the local broker: create, edit, clear,
 * re-create and delete.
 */
class TopicAdminTest {

    /**
     * A single provider serves every test and the cleanup, and close(cluster) releases it at the
     * end.
     */
    private static final AdminClientProvider CLIENTS = new AdminClientProvider();
    private static final TopicAdmin ADMIN = new TopicAdmin(CLIENTS);
    /**
     * Holds the topics still to delete at the end. deleteVerifiesTheTopicIsGone removes its own
     * name after deleting it, so the cleanup does not ask the broker to delete a topic that is
     * already gone.
     */
    private static final List<String> CREATED = new ArrayList<>();
    private static ClusterContext cluster;

    @BeforeAll
    static void connect() {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("topics-test");
        properties.setBootstrapServers(LocalServers.kafka());
        cluster = new ClusterContext(properties);
    }

    @AfterAll
    static void close() throws Exception {
        // The cleanup waits until the broker has handled the deletion of all recorded topics
        // before the clients are closed.
        CLIENTS.forCluster(cluster).admin().deleteTopics(CREATED).all().get();
        CLIENTS.close(cluster);
    }

    private static String create(int partitions, Map<String, String> configs) throws Exception {
        // "topics-" plus eight characters of a random UUID keeps names apart across tests and
        // runs.
        String name = "topics-" + UUID.randomUUID().toString().substring(0, 8);
        ADMIN.createTopic(cluster, TopicCreationDTO.builder().name(name).partitions(partitions).configs(configs).build());
        // The name is recorded only after createTopic returns, so a failed creation leaves nothing
        // to delete.
        CREATED.add(name);
        return name;
    }

    private static Optional<String> dynamicValue(String topic, String key) throws Exception {
        // Only entries with source DYNAMIC_TOPIC_CONFIG count. An empty result means the key has
        // no topic-level value, even if a default applies.
        return ADMIN.settings(cluster, topic).stream()
                .filter(s -> s.getName().equals(key) && s.getSource() == ConfigEntry.ConfigSource.DYNAMIC_TOPIC_CONFIG)
                .map(TopicSetting::getValue)
                .findFirst();
    }

    @Test
    void createdTopicIsListedWithItsPartitionsAndPolicy() throws Exception {
        String name = create(3, Map.of("cleanup.policy", "compact"));

        DumpSettings topic = ADMIN.fetchTopics(cluster).stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow();
        // partitionMap has one entry per partition: 3, as requested.
        assertEquals(3, topic.partitionMap().size());
        assertEquals(CleanupPolicy.COMPACT, topic.getCleanupPolicy());
        // All three partitions count as in sync and none as under-replicated.
        assertEquals(3, topic.inSyncCount());
        assertEquals(0, topic.underReplicatedCount());
    }

    @Test
    void editSetsAndClearsSettingsAndAddsPartitions() throws Exception {
        String name = create(1, new HashMap<>());

        // 172800000 ms is 48 hours.
        ADMIN.alterConfigs(cluster, name, Map.of("retention.ms", "172800000"));
        assertEquals(Optional.of("172800000"), dynamicValue(name, "retention.ms"));
        // Map.of rejects null values, so a HashMap carries the null that makes alterConfigs remove
        // the setting; the check below finds it gone.
        Map<String, String> clear = new HashMap<>();
        clear.put("retention.ms", null);
        ADMIN.alterConfigs(cluster, name, clear);
        assertEquals(Optional.empty(), dynamicValue(name, "retention.ms"));

        // 4 is the new total, not the number to add, so the topic goes from 1 to 4 partitions.
        ADMIN.increasePartitions(cluster, name, 4);
        assertEquals(4, ADMIN.fetchTopic(cluster, name).getValue().partitionMap().size());
    }

    @Test
    void clearAndRecreateEmptyTheTopicKeepingOnlyAskedSettings() throws Exception {
        String name = create(2, Map.of("retention.ms", "172800000"));
        // The producer reuses the cluster's client properties and only adds string serializers.
        Properties props = AdminClientProvider.clientProperties(cluster.getClusterProperties());
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        try (var producer = new KafkaProducer<String, String>(props)) {
            for (int i = 0; i < 6; i++) {
                // get() on each send waits for its acknowledgement, so all six records are written
                // before they are counted.
                producer.send(new ProducerRecord<>(name, "k" + i, "v" + i)).get();
            }
        }
        // MessageCounter sums over both partitions, however the six records were spread.
        assertEquals(6, MessageCounter.count(ADMIN.fetchTopic(cluster, name).getValue().partitionMap().values()));

        // join waits for the asynchronous clear to finish before the topic is fetched again.
        ADMIN.clearMessages(cluster, name).join();
        DumpSettings cleared = ADMIN.fetchTopic(cluster, name).getValue();
        assertEquals(0, MessageCounter.count(cleared.partitionMap().values()));

        // With true, the re-created topic keeps its partition count of 2 and its retention.ms.
        // Every partition's last offset is 0 because the new topic starts empty.
        ADMIN.recreate(cluster, name, true).join();
        DumpSettings recreated = ADMIN.fetchTopic(cluster, name).getValue();
        assertEquals(2, recreated.partitionMap().size());
        assertTrue(recreated.partitionMap().values().stream().allMatch(p -> p.getLastOffset() == 0));
        assertEquals(Optional.of("172800000"), dynamicValue(name, "retention.ms"));

        // With false, the topic is re-created without its earlier settings, so retention.ms has no
        // topic-level value.
        ADMIN.recreate(cluster, name, false).join();
        assertEquals(Optional.empty(), dynamicValue(name, "retention.ms"));
    }

    @Test
    void deleteVerifiesTheTopicIsGone() throws Exception {
        String name = create(1, new HashMap<>());

        // The deletion goes through AdminService, and its result is true only once the topic is
        // confirmed gone.
        assertTrue(new AdminService(CLIENTS).deleteTopic(cluster, name).await().getValue());
        CREATED.remove(name);
        assertFalse(ADMIN.fetchTopics(cluster).stream().anyMatch(t -> t.getName().equals(name)));
    }
}
