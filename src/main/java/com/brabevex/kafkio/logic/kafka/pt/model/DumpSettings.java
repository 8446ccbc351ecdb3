package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Map;

/**
 * PROVISIONAL (helper "messages"): the topic row type is issue 7's ("topics"); only the members
 * the Messages tab and produce dialog read, until that version lands.
 */
public class DumpSettings {
    private final String name;
    private final Map<Integer, PartitionModel> partitions;

    public DumpSettings(String name, Map<Integer, PartitionModel> partitions) {
        this.name = name;
        this.partitions = partitions;
    }

    public String getName() {
        return name;
    }

    public String getTopicName() {
        return name;
    }

    public String topicName() {
        return name;
    }

    public String name() {
        return name;
    }

    public Map<Integer, PartitionModel> getPartitions() {
        return partitions;
    }

    public Map<Integer, PartitionModel> partitionMap() {
        return partitions;
    }
}
