/*
 * Immutable holder of one connector name.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Value;

/**
 * A Kafka Connect connector of a cluster, by name.
 */
@Value
public class ConnectDTO {
    String name;
}
