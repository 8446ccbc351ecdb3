/*
 * Holder type that only groups ClusterDescription, an immutable copy of describeCluster's cluster
 * id, controller, nodes and authorized operations; the private constructor keeps it from being
 * instantiated.
 */
package common.cluster;

import java.util.List;
import java.util.Set;

import lombok.Value;

import org.apache.kafka.common.Node;
import org.apache.kafka.common.acl.AclOperation;

/**
 * What Kafka's describeCluster tells about a cluster.
 */
public final class ClusterInfo {

    private ClusterInfo() {
    }

    @Value
    public static class ClusterDescription {
        String clusterId;
        Node controller;
        List<Node> nodes;
        Set<AclOperation> authorizedOperations;
    }
}
