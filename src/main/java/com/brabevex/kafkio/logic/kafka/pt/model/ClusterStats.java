/*
 * Immutable sample that links a ClusterContext to its status, the Throwable of its last error, the
 * describeCluster result and the topic names.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import common.cluster.ClusterInfo;

import java.util.Collection;

import lombok.Value;

/**
 * One sample of a cluster's health: its status, last error, description and visible topics.
 */
@Value
public class ClusterStats {
    ClusterContext cluster;
    ClusterStatus status;
    Throwable error;
    ClusterInfo.ClusterDescription clusterDescription;
    Collection<String> topics;
}
