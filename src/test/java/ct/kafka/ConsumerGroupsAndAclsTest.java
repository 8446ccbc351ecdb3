/*
 * Exercises consumer-group and ACL administration against the local broker. The one-time setup
 * rebuilds a three-partition topic that holds records 0 to 9 in every partition, and before each
 * test the group is left with offset 4 committed on every partition and no member. Each test then
 * resets, deletes or inspects that group and reads the result back through group() and
 * committed(). Tests may delete the group or its offsets, so none of them relies on state left by
 * another. The ACL test creates its own bindings and removes them in a finally block.
 */
package ct.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.groups.PartitionLoader;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.acl.AccessControlEntry;
import org.apache.kafka.common.acl.AclBinding;
import org.apache.kafka.common.acl.AclBindingFilter;
import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.errors.SecurityDisabledException;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourcePattern;
import org.apache.kafka.common.resource.ResourceType;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.LocalServers;

/**
 * Consumer groups (listing with lag, each reset mode, offsets and group deletion) and ACLs, against
 * the local broker. The topic holds 10 records per partition, record i stamped T0 + i.
 */
class ConsumerGroupsAndAclsTest {

    /**
     * The topic and the group share one name; the group is looked up by this string and the topic
     * by the same string.
     */
    private static final String TOPIC = "brokers-billing";
    private static final String GROUP = "brokers-billing";
    /**
     * Record i of every partition carries timestamp T0 + i, so a timestamp reset to T0 + n is
     * expected to land on offset n.
     */
    private static final long T0 = 1_700_000_000_000L;
    private static final AdminClientProvider CLIENTS = new AdminClientProvider();
    private static ClusterContext cluster;
    private static Admin admin;

    @BeforeAll
    static void createTopicWithRecords() throws Exception {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("local");
        properties.setBootstrapServers(LocalServers.kafka());
        cluster = new ClusterContext(properties);
        admin = CLIENTS.forCluster(cluster).admin();
        // Dropping a leftover topic first means every run starts with exactly ten records per
        // partition at offsets 0 to 9.
        if (admin.listTopics().names().get().contains(TOPIC)) {
            admin.deleteTopics(List.of(TOPIC)).all().get();
            // Topic deletion finishes on the broker after the call returns, so the pause gives it
            // time before a topic of the same name is created again.
            Thread.sleep(1000);
        }
        admin.createTopics(List.of(new NewTopic(TOPIC, 3, (short) 1))).all().get();
        Properties config = AdminClientProvider.clientProperties(properties);
        try (var producer = new KafkaProducer<>(config, new StringSerializer(), new StringSerializer())) {
            for (int p = 0; p < 3; p++) {
                for (int i = 0; i < 10; i++) {
                    // Each record names its partition and timestamp explicitly, and get() waits
                    // for every send, so record i sits at offset i in each partition before any
                    // test runs.
                    producer.send(new ProducerRecord<>(TOPIC, p, T0 + i, "k" + i, "v" + i)).get();
                }
            }
        }
    }

    /**
     * The group read 4 records of each partition and is stopped.
     */
    @BeforeEach
    void commitFourPerPartition() throws Exception {
        // Offsets are committed directly without subscribing, so the consumer never joins the
        // group and the group stays EMPTY; the commit also recreates the group after a test
        // deleted it.
        Properties config = AdminClientProvider.clientProperties(cluster.getClusterProperties());
        config.put(ConsumerConfig.GROUP_ID_CONFIG, GROUP);
        try (var consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            Map<TopicPartition, OffsetAndMetadata> offsets = java.util.stream.IntStream.range(0, 3).boxed()
                    .collect(Collectors.toMap(p -> new TopicPartition(TOPIC, p), p -> new OffsetAndMetadata(4)));
            consumer.commitSync(offsets, Duration.ofSeconds(10));
        }
    }

    @AfterAll
    static void close() {
        // Releases the clients that forCluster handed out for this cluster, including the shared
        // admin.
        CLIENTS.close(cluster);
    }

    /**
     * Lists every group and keeps only this one; if the group is gone, orElseThrow fails the
     * calling test.
     */
    private static ConsumerGroup group() throws Exception {
        return CLIENTS.forCluster(cluster).consumers().listGroups().stream()
                .filter(g -> g.getGroupId().equals(GROUP)).findFirst().orElseThrow();
    }

    private static Map<Integer, Long> committed() throws Exception {
        // Maps partition to committed offset; toMap would throw on a repeated partition, which
        // cannot occur while the group holds offsets for only one topic.
        return group().getOffsets().stream().collect(Collectors.toMap(PartitionOffset::getPartition, PartitionOffset::getCurrentOffset));
    }

    @Test
    void groupIsListedWithItsLag() throws Exception {
        ConsumerGroup group = group();
        ConsumerGroupInfo info = PartitionLoader.toInfo(group);

        assertEquals(ConsumerGroup.State.EMPTY, group.getState());
        assertEquals(0, info.getMemberCount());
        assertEquals(1, info.getTopicCount());
        // With 4 of 10 records read on each of 3 partitions, the lag is 3 × (10 − 4) = 18.
        assertEquals(18L, info.getConsumerLag());
        assertEquals(1, info.getCoordinator().getId());
        // For partition 1, 4 committed out of 10 leaves 6 records unread.
        assertEquals(new PartitionOffset(TOPIC, 1, 4L, 10L, 6L), group.getOffsets().get(1));
    }

    @Test
    void offsetsAreResetInEachMode() throws Exception {
        OffsetService offsets = new OffsetService(CLIENTS);

        // A null partition list resets every partition of the topic, so all three go to offset 0.
        assertTrue(offsets.resetToEarliest(cluster, GROUP, TOPIC, null).execute().getResult());
        assertEquals(Map.of(0, 0L, 1, 0L, 2, 0L), committed());

        // Only partition 2 is named, so partitions 0 and 1 keep the offset 0 that the previous
        // step set.
        offsets.resetToLatest(cluster, GROUP, TOPIC, List.of(2)).execute();
        assertEquals(Map.of(0, 0L, 1, 0L, 2, 10L), committed());

        // The first record stamped at or after T0 + 7 is offset 7.
        offsets.resetToTimestamp(cluster, GROUP, TOPIC, List.of(0), T0 + 7).execute();
        assertEquals(7L, committed().get(0));
        // later than every record: to the end
        offsets.resetToTimestamp(cluster, GROUP, TOPIC, List.of(1), T0 + 60_000).execute();
        assertEquals(10L, committed().get(1));

        // Setting partition 2 to 3 yields offsets 7, 10 and 3, so the lag is 3 + 0 + 7 = 10.
        offsets.resetToOffsets(cluster, GROUP, TOPIC, Map.of(2, 3L)).execute();
        assertEquals(Map.of(0, 7L, 1, 10L, 2, 3L), committed());
        assertEquals(10L, PartitionLoader.toInfo(group()).getConsumerLag());
    }

    @Test
    void activeGroupRefusesAReset() throws Exception {
        Properties config = AdminClientProvider.clientProperties(cluster.getClusterProperties());
        config.put(ConsumerConfig.GROUP_ID_CONFIG, GROUP);
        try (var consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(TOPIC));
            // Polls up to 50 × 200 ms until the broker assigns partitions, so the group has an
            // active member when the reset is attempted.
            for (int i = 0; i < 50 && consumer.assignment().isEmpty(); i++) {
                consumer.poll(Duration.ofMillis(200));
            }
            KafkaCall<Boolean> reset = new OffsetService(CLIENTS).resetToEarliest(cluster, GROUP, TOPIC, null);
            // The consumer is still open in the try block, so the reset meets a group with a
            // member.
            assertThrows(IllegalStateException.class, reset::execute);
        }
    }

    @Test
    void offsetsOfTheTopicAreDeleted() throws Exception {
        ConsumerAdmin consumers = CLIENTS.forCluster(cluster).consumers();

        consumers.deleteOffsets(GROUP, TOPIC);
        // an empty group left without offsets is dropped by the broker
        ConsumerGroup group = consumers.describeGroup(GROUP);
        // The broker may drop the group entirely or keep it without offsets, so both outcomes
        // pass, and the message prints whatever came back.
        assertTrue(group == null || group.getOffsets().isEmpty(), String.valueOf(group));
    }

    @Test
    void groupIsDeleted() throws Exception {
        ConsumerAdmin consumers = CLIENTS.forCluster(cluster).consumers();

        consumers.deleteGroup(GROUP);
        assertNull(consumers.describeGroup(GROUP));
        assertTrue(consumers.listGroups().stream().noneMatch(g -> g.getGroupId().equals(GROUP)));
    }

    @Test
    void aclsAreListedAndOneDeleted() throws Exception {
        KafkaService service = new KafkaService(CLIENTS);
        try {
            // Probing the ACL list first lets the test be skipped, rather than fail, when the
            // broker has no authorizer.
            admin.describeAcls(AclBindingFilter.ANY).values().get();
        } catch (java.util.concurrent.ExecutionException e) {
            assumeTrue(!(e.getCause() instanceof SecurityDisabledException),
                    "the local broker runs without an authorizer (started before .ci/kafka had one)");
        }
        AclBinding read = acl("User:brokers-alice", AclOperation.READ);
        AclBinding write = acl("User:brokers-bob", AclOperation.WRITE);
        admin.createAcls(List.of(read, write)).all().get();
        try {
            List<KafkaAclDTO> acls = service.listAcls(cluster).await().getValue();
            assertTrue(acls.contains(KafkaAclDTO.of(read)) && acls.contains(KafkaAclDTO.of(write)), acls.toString());

            // Only the READ binding matches the request, so exactly one ACL is reported as deleted
            // while the WRITE binding survives.
            assertEquals(1, service.deleteAcls(cluster, List.of(KafkaAclDTO.of(read))).await().getValue());
            acls = service.listAcls(cluster).await().getValue();
            assertTrue(!acls.contains(KafkaAclDTO.of(read)) && acls.contains(KafkaAclDTO.of(write)), acls.toString());
        } finally {
            // Both exact filters are removed even after the READ binding is already gone, so a
            // failed assertion leaves no ACLs behind for the next run.
            admin.deleteAcls(List.of(read.toFilter(), write.toFilter())).all().get();
        }
    }

    /**
     * Builds an ALLOW binding on this exact topic name for the given principal from any host.
     */
    private static AclBinding acl(String principal, AclOperation operation) {
        return new AclBinding(new ResourcePattern(ResourceType.TOPIC, TOPIC, PatternType.LITERAL),
                new AccessControlEntry(principal, "*", operation, AclPermissionType.ALLOW));
    }
}
