/*
 * Immutable copy of one broker configuration entry: its name, value, source and read-only flag.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import org.apache.kafka.clients.admin.ConfigEntry;

import lombok.Value;

/**
 * One configuration entry of a broker, as describeConfigs reports it.
 */
@Value
public class BrokerSetting {
    String name;
    String value;
    ConfigEntry.ConfigSource source;
    boolean readOnly;

    /**
     * Copies the four fields straight from the entry, so the row no longer needs the ConfigEntry.
     */
    public static BrokerSetting of(ConfigEntry entry) {
        return new BrokerSetting(entry.name(), entry.value(), entry.source(), entry.isReadOnly());
    }
}
