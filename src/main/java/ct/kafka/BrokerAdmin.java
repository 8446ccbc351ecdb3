/*
 * Every public method sends its own admin requests and blocks on them through KafkaFutures.await,
 * and nothing is cached between calls. fetchStats and fetchBrokers both walk all partitions of all
 * topics, internal ones included, from describeTopics. The first computes cluster-wide totals; the
 * second computes per-broker counts and combines them with log dirs and configs. kafkaVersion and
 * controllerType probe the features and the metadata quorum. The Admin is the shared one from
 * AdminClientProvider's ClusterClient and is never closed here.
 */
package ct.kafka;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerDiskUsageDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerLogDirDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerStats;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.broker.BrokerAndCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.DescribeClusterResult;
import org.apache.kafka.clients.admin.FinalizedVersionRange;
import org.apache.kafka.clients.admin.ListTopicsOptions;
import org.apache.kafka.clients.admin.LogDirDescription;
import org.apache.kafka.clients.admin.ReplicaInfo;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.UnsupportedVersionException;

/**
 * The brokers of one cluster, read through its admin client. Each call blocks; run it off the FX
 * thread.
 */
public class BrokerAdmin {

    /**
     * The first metadata.version level of each Kafka release (3.0 to 3.9).
     */
    private static final TreeMap<Integer, String> RELEASES = new TreeMap<>(Map.of(
            1, "3.0", 2, "3.1", 3, "3.2", 4, "3.3", 8, "3.4", 9, "3.5", 12, "3.6", 15, "3.7", 20, "3.8", 21, "3.9"));

    private final ClusterContext cluster;
    private final Admin admin;

    public BrokerAdmin(ClusterContext cluster, Admin admin) {
        this.cluster = cluster;
        this.admin = admin;
    }

    /**
     * Besides describeCluster and the two topic requests, this also calls kafkaVersion and
     * controllerType, so one call makes several round trips and fails if any of them does.
     */
    public BrokerStats fetchStats() throws Exception {
        DescribeClusterResult description = admin.describeCluster();
        Collection<Node> nodes = KafkaFutures.await(description.nodes());
        // A controller that is null or the empty node gives no controller id.
        Node controller = KafkaFutures.await(description.controller());
        Collection<TopicDescription> topics = describeTopics();
        int urp = 0;
        int inSync = 0;
        int replicas = 0;
        int online = 0;
        int offline = 0;
        for (TopicDescription topic : topics) {
            for (TopicPartitionInfo partition : topic.partitions()) {
                replicas += partition.replicas().size();
                inSync += partition.isr().size();
                // Example: replicas [1,2,3] with ISR [1,3] add 3 replicas and 2 in sync and count
                // one under-replicated partition; replicas minus inSync then counts the replica
                // slots outside their ISR.
                if (partition.isr().size() < partition.replicas().size()) {
                    urp++;
                }
                // A partition whose leader is null or the empty node counts as offline.
                if (partition.leader() != null && !partition.leader().isEmpty()) {
                    online++;
                } else {
                    offline++;
                }
            }
        }
        return BrokerStats.builder()
                .brokerCount(nodes.size())
                .controllerId(controller == null || controller.isEmpty() ? null : controller.id())
                .rack(kafkaVersion())
                .logCount(urp)
                .topicCount(inSync)
                .version(replicas)
                .leaderCount(replicas - inSync)
                .partitionCount(online)
                .replicaCount(offline)
                .role(controllerType())
                .build();
    }

    /**
     * The brokers with their replica and leader counts (internal topics included), disk use, log dirs and settings, by id.
     */
    public List<BrokerAndCluster> fetchBrokers() throws Exception {
        List<Node> nodes = new ArrayList<>(KafkaFutures.await(admin.describeCluster().nodes()));
        // Sorted by id so that the returned list is in id order; ids is reused for the log dir and
        // config requests.
        nodes.sort(Comparator.comparingInt(Node::id));
        List<Integer> ids = nodes.stream().map(Node::id).toList();

        Map<Integer, Integer> replicaCounts = new HashMap<>();
        Map<Integer, Integer> leaderCounts = new HashMap<>();
        // Seeded with 0 so that every listed broker has an entry, get never returns null below,
        // and brokers holding nothing still count toward the skew's mean. Replica ids missing from
        // describeCluster are merged in as well and join that mean.
        ids.forEach(id -> {
            replicaCounts.put(id, 0);
            leaderCounts.put(id, 0);
        });
        for (TopicDescription topic : describeTopics()) {
            for (TopicPartitionInfo partition : topic.partitions()) {
                partition.replicas().forEach(node -> replicaCounts.merge(node.id(), 1, Integer::sum));
                if (partition.leader() != null && !partition.leader().isEmpty()) {
                    leaderCounts.merge(partition.leader().id(), 1, Integer::sum);
                }
            }
        }
        // One request covers all brokers' log dirs; a broker missing from the answer gets no dirs
        // and an unknown (null) disk size rather than 0.
        Map<Integer, Map<String, LogDirDescription>> logDirs = KafkaFutures.await(admin.describeLogDirs(ids).allDescriptions());
        Map<Integer, List<BrokerSetting>> settings = fetchSettings(ids);

        List<BrokerAndCluster> brokers = new ArrayList<>();
        for (Node node : nodes) {
            Map<String, LogDirDescription> dirs = logDirs.getOrDefault(node.id(), Map.of());
            long size = 0;
            int replicaLogs = 0;
            List<BrokerLogDirDTO> dirDtos = new ArrayList<>();
            for (Map.Entry<String, LogDirDescription> dir : dirs.entrySet()) {
                Map<TopicPartition, ReplicaInfo> replicaInfos = dir.getValue().replicaInfos();
                // Summed over all dirs of the broker: the bytes of its replicas and the number of
                // its replica logs.
                size += replicaInfos.values().stream().mapToLong(ReplicaInfo::size).sum();
                replicaLogs += replicaInfos.size();
                // Example: a-1, b-0 and a-0 group to a: [0, 1] and b: [0]; the TreeMap orders the
                // topics, and the sort below orders the partitions.
                Map<String, List<Integer>> byTopic = replicaInfos.keySet().stream()
                        .collect(Collectors.groupingBy(TopicPartition::topic, TreeMap::new,
                                Collectors.mapping(TopicPartition::partition, Collectors.toList())));
                dirDtos.add(new BrokerLogDirDTO(dir.getKey(),
                        dir.getValue().error() == null ? null : dir.getValue().error().getMessage(),
                        byTopic.entrySet().stream()
                                .map(e -> new BrokerLogDirDTO.TopicDir(e.getKey(), e.getValue().stream().sorted().toList()))
                                .toList()));
            }
            BrokerAndCluster.BrokerNode broker = new BrokerAndCluster.BrokerNode(node.id(), node.host(), node.port(), node.rack(),
                    replicaCounts.get(node.id()), leaderCounts.get(node.id()),
                    skew(replicaCounts, node.id()), skew(leaderCounts, node.id()));
            brokers.add(new BrokerAndCluster(cluster, broker,
                    new BrokerDiskUsageDTO(dirs.isEmpty() ? null : size, replicaLogs),
                    dirDtos, settings.getOrDefault(node.id(), List.of())));
        }
        return brokers;
    }

    /**
     * The settings of the given brokers, by name.
     */
    public Map<Integer, List<BrokerSetting>> fetchSettings(Collection<Integer> brokerIds) throws Exception {
        // One describeConfigs request covers all ids; each answer's resource name is parsed back
        // into the broker id, and the entries are sorted by name.
        List<ConfigResource> resources = brokerIds.stream()
                .map(id -> new ConfigResource(ConfigResource.Type.BROKER, String.valueOf(id)))
                .toList();
        Map<ConfigResource, Config> configs = KafkaFutures.await(admin.describeConfigs(resources).all());
        Map<Integer, List<BrokerSetting>> settings = new HashMap<>();
        configs.forEach((resource, config) -> settings.put(Integer.valueOf(resource.name()),
                config.entries().stream()
                        .map(BrokerSetting::of)
                        .sorted(Comparator.comparing(BrokerSetting::getName))
                        .toList()));
        return settings;
    }

    /**
     * The Kafka release the cluster's metadata.version belongs to, e.g. "3.9 (metadata.version
     * 21)"; "Unknown" where the cluster has none (ZooKeeper mode).
     */
    public String kafkaVersion() throws Exception {
        FinalizedVersionRange range = KafkaFutures.await(admin.describeFeatures().featureMetadata())
                .finalizedFeatures().get("metadata.version");
        if (range == null) {
            return "Unknown";
        }
        // Example: level 21 gives "3.9 (metadata.version 21)", 10 falls back to 3.5, 22 gives
        // 3.9+, and a level below 1 gives ?.
        int level = range.maxVersionLevel();
        Map.Entry<Integer, String> release = RELEASES.floorEntry(level);
        String name = release == null ? "?" : release.getValue() + (level > RELEASES.lastKey() ? "+" : "");
        return name + " (metadata.version " + level + ")";
    }

    private BrokerStats.ControllerType controllerType() throws Exception {
        // The catch matches only when await throws UnsupportedVersionException itself; any other
        // failure of the request propagates.
        try {
            KafkaFutures.await(admin.describeMetadataQuorum().quorumInfo());
            return BrokerStats.ControllerType.KRAFT;
        } catch (UnsupportedVersionException e) {
            return BrokerStats.ControllerType.ZOOKEEPER;
        }
    }

    private Collection<TopicDescription> describeTopics() throws Exception {
        // Internal topics are listed too; the names are then described in a second request.
        var names = KafkaFutures.await(admin.listTopics(new ListTopicsOptions().listInternal(true)).names());
        return KafkaFutures.await(admin.describeTopics(names).allTopicNames()).values();
    }

    /**
     * How far the broker's count lies from the mean of all brokers, in percent (above or below;
     * the table shows negative numbers as N/A); 0 when the mean is 0.
     */
    private static Double skew(Map<Integer, Integer> counts, int id) {
        // Example: counts 4, 2 and 0 give a mean of 2, so the brokers with 4 and 0 both get 100
        // and the one with 2 gets 0.
        double mean = counts.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        if (mean == 0) {
            return 0d;
        }
        return Math.abs(counts.get(id) - mean) / mean * 100;
    }
}
