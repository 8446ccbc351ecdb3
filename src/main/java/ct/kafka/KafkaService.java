/*
 * Builds lazy KafkaCall objects for the cluster-wide views: the overview, the ACL list and ACL
 * deletion. Each call fetches the cluster's admin client from AdminClientProvider only when it
 * runs. fetchOverview waits in turn on the cluster description, the topic descriptions, one
 * broker's configuration and an ACL query. From these it derives partition and replica counts and
 * a set of features. Any failure other than an ApiException from the ACL query ends the whole
 * call.
 */
package ct.kafka;

import com.brabevex.kafkio.logic.kafka.pt.model.ClusterFeature;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterOverview;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStatus;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.DescribeClusterOptions;
import org.apache.kafka.clients.admin.DescribeClusterResult;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.kafka.common.acl.AclBindingFilter;
import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.ApiException;

import lombok.extern.slf4j.Slf4j;

/**
 * The cluster-wide questions the views ask Kafka, each as a call that runs when awaited.
 */
@Slf4j
public class KafkaService {

    private final AdminClientProvider clients;

    public KafkaService(AdminClientProvider clients) {
        this.clients = clients;
    }

    public KafkaCall<ClusterOverview> getClusterOverview(ClusterContext cluster) {
        // Only builds the call; fetchOverview runs when it is awaited or executed.
        return new KafkaCall<>("cluster overview", () -> fetchOverview(cluster));
    }

    /**
     * The cluster's ACL entries.
     */
    public KafkaCall<List<KafkaAclDTO>> listAcls(ClusterContext cluster) {
        // The ANY filter asks for every ACL binding the client may see, and each is converted to a
        // KafkaAclDTO.
        return new KafkaCall<>("ACLs", () -> KafkaFutures.await(clients.forCluster(cluster).admin()
                        .describeAcls(AclBindingFilter.ANY).values()).stream()
                .map(KafkaAclDTO::of)
                .toList());
    }

    /**
     * Deletes exactly the given ACL entries; gives how many were deleted.
     */
    public KafkaCall<Integer> deleteAcls(ClusterContext cluster, Collection<KafkaAclDTO> acls) {
        return new KafkaCall<>("delete ACLs", () -> {
            // Each entry becomes a filter matching its binding exactly, so only those entries are
            // removed; the count is how many bindings Kafka reports deleted.
            List<AclBindingFilter> filters = acls.stream().map(acl -> acl.toAclBinding().toFilter()).toList();
            return KafkaFutures.await(clients.forCluster(cluster).admin().deleteAcls(filters).all()).size();
        });
    }

    private ClusterOverview fetchOverview(ClusterContext cluster) throws Exception {
        Admin admin = clients.forCluster(cluster).admin();
        // Authorized operations are requested so ACL editing can be judged from the cluster's
        // answer further down.
        DescribeClusterResult description = admin.describeCluster(new DescribeClusterOptions().includeAuthorizedOperations(true));
        Collection<Node> nodes = KafkaFutures.await(description.nodes());
        Node controller = KafkaFutures.await(description.controller());
        Set<AclOperation> operations = KafkaFutures.await(description.authorizedOperations());

        var names = KafkaFutures.await(admin.listTopics().names());
        // All topics are described in one request, and the loop then sums over every partition.
        Collection<TopicDescription> topics = KafkaFutures.await(admin.describeTopics(names).allTopicNames()).values();
        int inSyncPartitions = 0;
        int urp = 0;
        int inSyncReplicas = 0;
        int replicas = 0;
        for (TopicDescription topic : topics) {
            for (TopicPartitionInfo partition : topic.partitions()) {
                replicas += partition.replicas().size();
                inSyncReplicas += partition.isr().size();
                // A partition with fewer in-sync replicas than replicas is under-replicated: 3
                // replicas with 2 in sync add 1 to urp, 3 to replicas and 2 to inSyncReplicas.
                if (partition.isr().size() < partition.replicas().size()) {
                    urp++;
                } else {
                    inSyncPartitions++;
                }
            }
        }

        ClusterProperties properties = cluster.getClusterProperties();
        Set<ClusterFeature> features = EnumSet.noneOf(ClusterFeature.class);
        // These three features come from the saved properties, not from the cluster.
        if (properties.getConfluentSchemaRegistrySecurity().isUseSchemaRegistry()) {
            features.add(ClusterFeature.SCHEMA_REGISTRY);
        }
        if (properties.getConnect().isUse()) {
            features.add(ClusterFeature.KAFKA_CONNECT);
        }
        if (properties.getKsqlDb().isUse()) {
            features.add(ClusterFeature.KSQL_DB);
        }
        // Topic deletion is judged from the first broker listed only, and is left out when the
        // cluster lists no brokers.
        if (!nodes.isEmpty() && topicDeletionEnabled(admin, nodes.iterator().next())) {
            features.add(ClusterFeature.TOPIC_DELETION);
        }
        if (aclsReadable(admin)) {
            features.add(ClusterFeature.KAFKA_ACL_VIEW);
            // Editing needs ALTER or ALL among the operations the cluster grants this client;
            // operations is null when the cluster returned none.
            if (operations != null && (operations.contains(AclOperation.ALTER) || operations.contains(AclOperation.ALL))) {
                features.add(ClusterFeature.KAFKA_ACL_EDIT);
            }
        }

        // A missing or empty controller node gives a null active controller, and the version comes
        // from BrokerAdmin using the same admin client.
        return ClusterOverview.builder()
                .status(ClusterStatus.ONLINE)
                .version(new BrokerAdmin(cluster, admin).kafkaVersion())
                .brokerCount(nodes.size())
                .activeController(controller == null || controller.isEmpty() ? null : controller.id())
                .topicCount(names.size())
                .inSyncPartitions(inSyncPartitions)
                .totalPartitions(urp)
                .underReplicatedPartitions(urp)
                .inSyncReplicaCount(inSyncReplicas)
                .replicaCount(replicas)
                .features(features)
                .build();
    }

    private static boolean topicDeletionEnabled(Admin admin, Node broker) throws Exception {
        ConfigResource resource = new ConfigResource(ConfigResource.Type.BROKER, String.valueOf(broker.id()));
        Config config = KafkaFutures.await(admin.describeConfigs(Set.of(resource)).all()).get(resource);
        // A missing config or missing entry counts as deletion enabled.
        ConfigEntry entry = config == null ? null : config.get("delete.topic.enable");
        return entry == null || Boolean.parseBoolean(entry.value());
    }

    /**
     * Whether the cluster lets this client list ACLs: it fails without an authorizer or without
     * the right to describe the cluster.
     */
    private static boolean aclsReadable(Admin admin) throws Exception {
        try {
            KafkaFutures.await(admin.describeAcls(AclBindingFilter.ANY).values());
            return true;
        } catch (ApiException e) {
            log.debug("ACLs not readable: {}", e.getMessage());
            return false;
        }
    }
}
