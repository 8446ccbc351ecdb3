/*
 * Immutable description of one broker log dir, listing each topic it holds together with that
 * topic's partition numbers.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.List;

import lombok.Value;

/**
 * One log dir of a broker: its path, its error (null when healthy) and the topics it holds.
 */
@Value
public class BrokerLogDirDTO {
    String logDirName;
    String errorText;
    List<TopicDir> topics;

    /**
     * The partitions of one topic in a log dir.
     */
    @Value
    public static class TopicDir {
        String topic;
        List<Integer> partitions;
    }
}
