package com.brabevex.kafkio.logic.kafka.pt.model;

/**
 * PROVISIONAL (helper "messages"): issue 7's partition row; only the members the Messages tab and
 * produce dialog read, until that version lands.
 */
public class PartitionModel {
    private final Integer partition;
    private final Long firstOffset;
    private final Long lastOffset;

    public PartitionModel(Integer partition, Long firstOffset, Long lastOffset) {
        this.partition = partition;
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
    }

    public Integer getPartition() {
        return partition;
    }

    public Long getFirstOffset() {
        return firstOffset;
    }

    public Long getLastOffset() {
        return lastOffset;
    }
}
