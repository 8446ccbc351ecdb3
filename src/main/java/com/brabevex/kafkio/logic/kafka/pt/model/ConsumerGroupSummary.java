/*
 * Immutable figures for one group's tabs, reusing ConsumerGroup's state and coordinator types; the
 * boxed counts and totalLag can be null.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Collection;

import lombok.Value;

/**
 * The figures of a consumer group's overview and subscribed-topics tabs.
 */
@Value
public class ConsumerGroupSummary {
    ConsumerGroup.State state;
    Integer memberCount;
    Integer topicCount;
    Collection<PartitionOffset> partitionOffsets;
    ConsumerGroup.Coordinator coordinator;
    Long totalLag;
}
