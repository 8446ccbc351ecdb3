/*
 * Plain constants choosing the target an offset reset moves to.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

/**
 * Where a consumer group's offsets are moved to.
 */
public enum OffsetResetMode {
    EARLIEST, LATEST, TIMESTAMP, OFFSET
}
