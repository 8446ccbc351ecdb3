package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Map;

import org.apache.kafka.common.TopicPartition;

/**
 * Where the next page of a search starts: the offset to read next in each partition.
 */
public record EventPage(Map<TopicPartition, Long> position) {
}
