package com.brabevex.kafkio.model.cluster;

import lombok.Getter;
import lombok.Setter;

/**
 * A configured Kafka cluster.
 */
@Getter
@Setter
public class ClusterContext {
    private ClusterProperties clusterProperties = new ClusterProperties();
}
