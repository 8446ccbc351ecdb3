/*
 * Immutable table row. Its boxed figures can be null, and coordinator and state reuse
 * ConsumerGroup's types.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Value;

/**
 * One row of the consumer groups table.
 */
@Value
public class ConsumerGroupInfo {
    String groupId;
    Integer memberCount;
    Integer topicCount;
    Long consumerLag;
    ConsumerGroup.Coordinator coordinator;
    ConsumerGroup.State state;
}
