/*
 * Immutable overview figures made with the builder; activeController is boxed so it can be null,
 * and features lists the capabilities the cluster has.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Collection;

import lombok.Builder;
import lombok.Value;

/**
 * The figures of a cluster's overview page.
 */
@Value
@Builder
public class ClusterOverview {
    ClusterStatus status;
    String version;
    int brokerCount;
    Integer activeController;
    int topicCount;
    /** partitions whose replicas are all in sync */
    int inSyncPartitions;
    /** the other partitions (the page shows in-sync of in-sync + these) */
    int totalPartitions;
    int underReplicatedPartitions;
    int inSyncReplicaCount;
    int replicaCount;
    Collection<ClusterFeature> features;
}
