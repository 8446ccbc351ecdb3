// Stand-in for the ksqlDB Java client's TopicInfo (io.confluent.ksql.api.client), which is not
// served by the registries here: only the members the program calls. Own code.
package io.confluent.ksql.api.client;

import java.util.List;

/**
 * A Kafka topic as listed by ksqlDB's LIST TOPICS.
 */
public class TopicInfo {

    private final String name;
    private final int partitions;
    private final List<Integer> replicasPerPartition;

    public TopicInfo(String name, int partitions, List<Integer> replicasPerPartition) {
        this.name = name;
        this.partitions = partitions;
        this.replicasPerPartition = replicasPerPartition;
    }

    public String getName() {
        return name;
    }

    public int getPartitions() {
        return partitions;
    }

    public List<Integer> getReplicasPerPartition() {
        return replicasPerPartition;
    }
}
