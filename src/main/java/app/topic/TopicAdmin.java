/*
 * Wraps the Kafka Admin API for one cluster per call: each method fetches that cluster's Admin
 * from the provider and blocks on the returned futures. Reads build DumpSettings models by
 * combining topic descriptions, earliest and latest offsets per partition, and the cleanup policy
 * configuration. Changes map directly onto createTopics, incrementalAlterConfigs, createPartitions
 * and partition reassignments. clearMessages and recreate instead return CompletableFutures that
 * run on the common ForkJoin pool, with run turning checked exceptions into CompletionException.
 * recreate chains the deletion, a poll until the name is gone, and a retried creation.
 */
package app.topic;

import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.ReplicaModel;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicCreationDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;
import ct.kafka.AdminClientProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.ListTopicsOptions;
import org.apache.kafka.clients.admin.NewPartitionReassignment;
import org.apache.kafka.clients.admin.NewPartitions;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.clients.admin.RecordsToDelete;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.config.TopicConfig;
import org.apache.kafka.common.errors.TopicExistsException;

import lombok.extern.slf4j.Slf4j;

/**
 * The topic operations on a cluster, through the cluster's admin client: reading topics with
 * their partitions and offsets, creating, changing, clearing and re-creating them.
 */
@Slf4j
public class TopicAdmin {

    /**
     * Bound for both waiting phases of recreate, the disappearance poll and the creation retries,
     * each with its own 30 s deadline, so recreate can wait about a minute in total.
     */
    private static final long DELETE_WAIT_MS = 30_000;

    private final AdminClientProvider clients;

    public TopicAdmin(AdminClientProvider clients) {
        this.clients = clients;
    }

    private Admin admin(ClusterContext cluster) {
        // Looked up on every call; this class keeps no Admin of its own.
        return clients.forCluster(cluster).admin();
    }

    /**
     * All topics of the cluster (internal ones included), sorted by name.
     */
    public List<DumpSettings> fetchTopics(ClusterContext cluster) throws ExecutionException, InterruptedException {
        // listInternal(true) includes the cluster's internal topics; get blocks until the broker
        // answers.
        var names = admin(cluster).listTopics(new ListTopicsOptions().listInternal(true))
                .names().get();
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        return describe(cluster, names).stream()
                .sorted((a, b) -> a.getName().compareTo(b.getName()))
                .toList();
    }

    /**
     * One topic, read again from the cluster.
     */
    public FetchResult<DumpSettings> fetchTopic(ClusterContext cluster, String topic) throws ExecutionException, InterruptedException {
        // For a topic that does not exist, describeTopics fails, so get throws an
        // ExecutionException whose cause is the UnknownTopicOrPartitionException that callers look
        // for.
        return FetchResult.of("Topic " + topic + " of " + cluster.getIdName(), describe(cluster, List.of(topic)).getFirst());
    }

    /**
     * Four blocking round trips cover all names at once: descriptions, earliest offsets, latest
     * offsets, then configs.
     */
    private List<DumpSettings> describe(ClusterContext cluster, Collection<String> names) throws ExecutionException, InterruptedException {
        Admin admin = admin(cluster);
        Map<String, TopicDescription> descriptions = admin.describeTopics(names).allTopicNames().get();
        // listOffsets takes one OffsetSpec per partition per call, so the earliest and latest
        // lookups need separate maps and separate calls.
        Map<TopicPartition, OffsetSpec> earliest = new HashMap<>();
        Map<TopicPartition, OffsetSpec> latest = new HashMap<>();
        for (TopicDescription description : descriptions.values()) {
            for (TopicPartitionInfo info : description.partitions()) {
                var tp = new TopicPartition(description.name(), info.partition());
                earliest.put(tp, OffsetSpec.earliest());
                latest.put(tp, OffsetSpec.latest());
            }
        }
        var firstOffsets = admin.listOffsets(earliest).all().get();
        // The latest offset is the next one to be written, so it minus the earliest gives the span
        // still held: for example, 120 and 150 give 30 offsets.
        var nextOffsets = admin.listOffsets(latest).all().get();
        var resources = names.stream().map(n -> new ConfigResource(ConfigResource.Type.TOPIC, n)).toList();
        Map<ConfigResource, Config> configs = admin.describeConfigs(resources).all().get();

        List<DumpSettings> topics = new ArrayList<>();
        for (TopicDescription description : descriptions.values()) {
            Map<Integer, PartitionModel> partitions = new HashMap<>();
            for (TopicPartitionInfo info : description.partitions()) {
                var tp = new TopicPartition(description.name(), info.partition());
                // A partition without a leader keeps a null leader rather than an id; offsets
                // missing from either result become null too.
                partitions.put(info.partition(), new PartitionModel(info.partition(),
                        info.leader() == null ? null : (long) info.leader().id(),
                        replicas(info.replicas()), replicas(info.isr()),
                        Optional.ofNullable(firstOffsets.get(tp)).map(o -> o.offset()).orElse(null),
                        Optional.ofNullable(nextOffsets.get(tp)).map(o -> o.offset()).orElse(null)));
            }
            // ConfigResource compares by type and name, so a freshly built key finds the entry. A
            // missing config or cleanup.policy entry reaches fromString as null.
            Config config = configs.get(new ConfigResource(ConfigResource.Type.TOPIC, description.name()));
            ConfigEntry policy = config == null ? null : config.get(TopicConfig.CLEANUP_POLICY_CONFIG);
            topics.add(new DumpSettings(description.name(), partitions,
                    CleanupPolicy.fromString(policy == null ? null : policy.value())));
        }
        return topics;
    }

    private static List<ReplicaModel> replicas(List<Node> nodes) {
        // Keeps the broker order, which matters for replicas, where the first one is the preferred
        // leader.
        return nodes.stream().map(n -> new ReplicaModel(n.id())).toList();
    }

    /**
     * The configuration entries of a topic, sorted by name.
     */
    public List<TopicSetting> settings(ClusterContext cluster, String topic) throws ExecutionException, InterruptedException {
        var resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
        Config config = admin(cluster).describeConfigs(List.of(resource)).all().get().get(resource);
        // The entries include defaults and broker-level values as well as topic overrides; each
        // keeps its source and read-only flag for the settings list.
        return config.entries().stream()
                .map(e -> new TopicSetting(e.name(), e.value(), e.source(), e.isReadOnly()))
                .sorted((a, b) -> a.getName().compareTo(b.getName()))
                .toList();
    }

    public void createTopic(ClusterContext cluster, TopicCreationDTO topic) throws ExecutionException, InterruptedException {
        // Empty Optionals leave the partition count and replication factor to the broker's
        // defaults.
        var newTopic = new NewTopic(topic.getName(), Optional.ofNullable(topic.getPartitions()),
                Optional.ofNullable(topic.getReplicationFactor()).map(Integer::shortValue));
        if (topic.getConfigs() != null) {
            newTopic.configs(topic.getConfigs());
        }
        admin(cluster).createTopics(List.of(newTopic)).all().get();
        log.info("Created topic {} on {}", topic.getName(), cluster.getIdName());
    }

    /**
     * Sets the given configuration values on the topic; a null value deletes the entry, so the
     * broker default applies again.
     */
    public void alterConfigs(ClusterContext cluster, String topic, Map<String, String> values) throws ExecutionException, InterruptedException {
        var resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
        // Only the keys given are touched, because the change is incremental. For example,
        // {"retention.ms": "86400000", "cleanup.policy": null} sets retention and removes the
        // topic's own cleanup.policy.
        List<AlterConfigOp> ops = values.entrySet().stream()
                .map(e -> e.getValue() == null
                        ? new AlterConfigOp(new ConfigEntry(e.getKey(), null), AlterConfigOp.OpType.DELETE)
                        : new AlterConfigOp(new ConfigEntry(e.getKey(), e.getValue()), AlterConfigOp.OpType.SET))
                .toList();
        admin(cluster).incrementalAlterConfigs(Map.of(resource, ops)).all().get();
        log.info("Changed {} setting(s) of topic {} on {}", ops.size(), topic, cluster.getIdName());
    }

    public void increasePartitions(ClusterContext cluster, String topic, int partitions) throws ExecutionException, InterruptedException {
        // increaseTo is the new total, not an increment: a topic with 3 partitions and an argument
        // of 6 gains three. Kafka refuses a total that is not larger.
        admin(cluster).createPartitions(Map.of(topic, NewPartitions.increaseTo(partitions))).all().get();
    }

    /**
     * Reassigns every partition to the given number of replicas: the current replicas first, then
     * further brokers by id, leaving out the last ones when lowering it.
     */
    public void changeReplicationFactor(ClusterContext cluster, String topic, int replicationFactor) throws ExecutionException, InterruptedException {
        Admin admin = admin(cluster);
        // Broker ids are sorted ascending, so the extra replicas go to the lowest ids not already
        // in use.
        List<Integer> brokers = admin.describeCluster().nodes().get().stream().map(Node::id).sorted().toList();
        // Checked before anything is read or changed; nothing is reassigned if it fails.
        if (replicationFactor > brokers.size()) {
            throw new IllegalArgumentException("Replication factor " + replicationFactor + " exceeds the " + brokers.size() + " broker(s)");
        }
        TopicDescription description = admin.describeTopics(List.of(topic)).allTopicNames().get().get(topic);
        Map<TopicPartition, Optional<NewPartitionReassignment>> reassignments = new HashMap<>();
        for (TopicPartitionInfo info : description.partitions()) {
            // A mutable copy is needed because toList is unmodifiable. The current replicas keep
            // their order, so the preferred leader stays first when the factor grows.
            List<Integer> replicas = new ArrayList<>(info.replicas().stream().map(Node::id).toList());
            for (Integer broker : brokers) {
                // Example: replicas [3,1], brokers [1,2,3,4], factor 3 gives [3,1,2]; with factor
                // 1 the loop stops at once and subList keeps [3].
                if (replicas.size() >= replicationFactor) {
                    break;
                }
                if (!replicas.contains(broker)) {
                    replicas.add(broker);
                }
            }
            reassignments.put(new TopicPartition(topic, info.partition()),
                    Optional.of(new NewPartitionReassignment(replicas.subList(0, replicationFactor))));
        }
        // This returns once the brokers accept the reassignment; the data is copied afterwards, in
        // the background.
        admin.alterPartitionReassignments(reassignments).all().get();
    }

    /**
     * Deletes every record of the topic, up to each partition's latest offset.
     */
    public CompletableFuture<Void> clearMessages(ClusterContext cluster, String topic) {
        // The work runs on the common pool. An exception thrown by run completes the future
        // exceptionally with the Kafka cause.
        return CompletableFuture.runAsync(() -> run(() -> {
            Admin admin = admin(cluster);
            TopicDescription description = admin.describeTopics(List.of(topic)).allTopicNames().get().get(topic);
            Map<TopicPartition, OffsetSpec> latest = description.partitions().stream()
                    .collect(Collectors.toMap(p -> new TopicPartition(topic, p.partition()), p -> OffsetSpec.latest()));
            Map<TopicPartition, RecordsToDelete> deletions = admin.listOffsets(latest).all().get().entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> RecordsToDelete.beforeOffset(e.getValue().offset())));
            admin.deleteRecords(deletions).all().get();
            log.info("Cleared topic {} on {}", topic, cluster.getIdName());
            return null;
        }));
    }

    /**
     * Deletes the topic and creates it again with its partitions and replication factor; with
     * includeDynamicConfigs, also with the settings that were set on the topic itself.
     */
    public CompletableFuture<Void> recreate(ClusterContext cluster, String topic, boolean includeDynamicConfigs) {
        return CompletableFuture.runAsync(() -> run(() -> {
            Admin admin = admin(cluster);
            // Read before the deletion, since the layout cannot be described once the topic is
            // gone.
            TopicDescription description = admin.describeTopics(List.of(topic)).allTopicNames().get().get(topic);
            var resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
            Map<String, String> configs = new HashMap<>();
            if (includeDynamicConfigs) {
                // Only overrides set on the topic itself are copied; broker and default values are
                // left out, so the new topic takes the defaults in force now.
                admin.describeConfigs(List.of(resource)).all().get().get(resource).entries().stream()
                        .filter(e -> e.source() == ConfigEntry.ConfigSource.DYNAMIC_TOPIC_CONFIG)
                        .forEach(e -> configs.put(e.name(), e.value()));
            }
            int partitions = description.partitions().size();
            // This assumes every partition has as many replicas as the first one.
            short replicationFactor = (short) description.partitions().getFirst().replicas().size();

            admin.deleteTopics(List.of(topic)).all().get();
            // Deletion completes before the name leaves the listing, so this polls until it is
            // gone.
            waitUntil(() -> !admin.listTopics().names().get().contains(topic));
            // The broker may refuse the name for a moment after the deletion.
            long end = System.currentTimeMillis() + DELETE_WAIT_MS;
            while (true) {
                try {
                    admin.createTopics(List.of(new NewTopic(topic, partitions, replicationFactor).configs(configs))).all().get();
                    break;
                } catch (ExecutionException e) {
                    // Only TopicExistsException is retried, every 250 ms until the deadline: at
                    // most about 120 attempts. Any other cause, or a timeout, is rethrown and
                    // unwrapped by run.
                    if (!(e.getCause() instanceof TopicExistsException)
                            || System.currentTimeMillis() > end) {
                        throw e;
                    }
                    TimeUnit.MILLISECONDS.sleep(250);
                }
            }
            log.info("Re-created topic {} on {} with {} setting(s)", topic, cluster.getIdName(), configs.size());
            return null;
        }));
    }

    /**
     * Polls every 250 ms; exceptions from check propagate unchanged, and it throws
     * IllegalStateException once DELETE_WAIT_MS has passed.
     */
    private static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + DELETE_WAIT_MS;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Timed out waiting for the topic deletion");
            }
            TimeUnit.MILLISECONDS.sleep(250);
        }
    }

    private interface Check {
        boolean done() throws Exception;
    }

    private interface Work {
        /**
         * Lets the lambdas throw checked exceptions, which run then converts.
         */
        Object call() throws Exception;
    }

    private static void run(Work work) {
        try {
            work.call();
        } catch (ExecutionException e) {
            // Unwrapped, so the future's exception carries the Kafka error itself rather than the
            // ExecutionException around it.
            throw new CompletionException(e.getCause());
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the future fails, so the pool thread still
            // sees the interrupt.
            Thread.currentThread().interrupt();
            throw new CompletionException(e);
        } catch (Exception e) {
            throw new CompletionException(e);
        }
    }
}
