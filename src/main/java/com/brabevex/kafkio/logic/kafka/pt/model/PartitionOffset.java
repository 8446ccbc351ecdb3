/*
 * Immutable row with boxed fields, so an unknown partition, offset or lag is held as null.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Value;

/**
 * Where a consumer group stands in one partition: its committed offset, the partition's end and
 * the lag between them (null where either is unknown).
 */
@Value
public class PartitionOffset {
    String topic;
    Integer partition;
    Long currentOffset;
    Long latestOffset;
    Long lag;
}
