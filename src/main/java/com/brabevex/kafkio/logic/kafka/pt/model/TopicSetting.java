/*
 * Immutable copy of one topic configuration entry's name, value, source and read-only flag, set
 * only through the constructor.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import org.apache.kafka.clients.admin.ConfigEntry;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One configuration entry of a topic, as the broker describes it.
 */
@Getter
@AllArgsConstructor
public final class TopicSetting {
    private final String name;
    private final String value;
    private final ConfigEntry.ConfigSource source;
    private final boolean readOnly;
}
