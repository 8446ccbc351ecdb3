/*
 * Immutable broker disk totals, replica bytes and replica log count; either may be null.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Value;

/**
 * The disk use of one broker over all its log dirs: the bytes of its replicas and how many
 * replica logs it holds (the admin API reports no segment files, the replica logs come nearest).
 */
@Value
public class BrokerDiskUsageDTO {
    Long segmentSize;
    Integer segmentCount;
}
