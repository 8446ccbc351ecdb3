/*
 * Pairs a topic with a consumer group narrowed to that topic.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Value;

/**
 * A consumer group that committed offsets for one topic, with only that topic's offsets.
 */
@Value
public class TopicConsumer {
    String topic;
    ConsumerGroup group;

    public String getGroupId() {
        return group.getGroupId();
    }

    public static TopicConsumer of(String topic, ConsumerGroup group) {
        // Copies the group with every field unchanged except offsets, keeping only the rows of the
        // given topic; a group with offsets for orders and payments keeps only the orders rows.
        return new TopicConsumer(topic, new ConsumerGroup(group.getGroupId(), group.getState(), group.getCoordinator(),
                group.getMembers(), group.getOffsets().stream().filter(o -> o.getTopic().equals(topic)).toList()));
    }
}
