/*
 * Defines the columns a topic dump can write and turns one message into the text of one column.
 * Each constant's value string is that column's header label. extract picks a message field by
 * constant identity and writes a missing value as an empty string, so every row keeps the same
 * number of fields.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.dump;

import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;

import java.time.OffsetDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;

public enum DumpColumn {
    TIMESTAMP_TYPE("TIMESTAMP_TYPE"),
    TIMESTAMP_MILLIS("TIMESTAMP_MILLIS"),
    TIMESTAMP_ISO("TIMESTAMP_ISO"),
    OFFSET("OFFSET"),
    PARTITION("PARTITION"),
    KEY_SCHEMA_ID("KEY_SCHEMA_ID"),
    KEY("KEY"),
    VALUE_SCHEMA_ID("VALUE_SCHEMA_ID"),
    VALUE("VALUE"),
    HEADERS("HEADERS");

    /**
     * Header label for the column; for each constant it equals the constant's name.
     */
    @Getter
    private final String value;

    DumpColumn(final String value) {
        this.value = value;
    }

    public final String extract(final TopicMessageDTO message) {
        if (this == TIMESTAMP_TYPE) {
            return Objects.toString(message.getTimestampType(), "");
        } else if (this == TIMESTAMP_MILLIS) {
            final OffsetDateTime time;
            // Example: a timestamp of 1970-01-01T00:00:01Z gives "1000"; without a timestamp the
            // cell stays empty.
            if ((time = message.getTimestamp()) != null) {
                return Objects.toString(time.toInstant().toEpochMilli());
            }
            return "";
        } else if (this == TIMESTAMP_ISO) {
            return Objects.toString(message.getTimestamp(), "");

        } else if (this == OFFSET) {
            return Objects.toString(message.getOffset(), "");

        } else if (this == PARTITION) {
            return Objects.toString(message.getPartition(), "");

        } else if (this == KEY_SCHEMA_ID) {
            // The schema id comes from the key's deserialize properties; when that map has no
            // "schemaId" entry the cell is empty.
            return Objects.toString(message.getKeyDeserializeProperties().get("schemaId"), "");

        } else if (this == KEY) {
            return Objects.toString(message.getKey(), "");

        } else if (this == VALUE_SCHEMA_ID) {
            return Objects.toString(message.getValueDeserializeProperties().get("schemaId"), "");

        } else if (this == VALUE) {
            return Objects.toString(message.getContent(), "");

        } else if (this == HEADERS) {
            final Map<String, String> headers;
            // Headers a=1 and b=2 become "[a=1,b=2]" in the map's iteration order; a null or empty
            // map gives an empty cell, not "[]".
            if ((headers = message.getHeaders()) != null && !headers.isEmpty()) {
                return Objects.toString("[" + headers.entrySet().stream()
                        .map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining(",")) + "]", "");
            }
            return "";
        }
        // Reached only when a constant has no branch above.
        throw new IllegalArgumentException("Unsupported data column: " + this);
    }
}
