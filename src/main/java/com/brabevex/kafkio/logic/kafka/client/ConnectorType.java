/*
 * Distinguishes source connectors, feeding Kafka, from sink connectors, which drain it.
 */
package com.brabevex.kafkio.logic.kafka.client;

/**
 * Whether a connector reads into Kafka (source) or writes out of it (sink).
 */
public enum ConnectorType {
    SOURCE,
    SINK
}
