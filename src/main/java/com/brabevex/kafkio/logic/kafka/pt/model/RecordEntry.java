/*
 * Wraps a non-null TopicMessageDTO and orders records by timestamp, then by offset, for the views
 * that sort consumed messages; three getters return the same message.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Comparator;
import java.util.Objects;

/**
 * One consumed record as the message table, copy, dump and reproduce see it.
 */
public final class RecordEntry implements Comparable<RecordEntry> {

    private final TopicMessageDTO message;

    public RecordEntry(TopicMessageDTO message) {
        // A null message fails here at construction rather than later during sorting or printing.
        this.message = Objects.requireNonNull(message);
    }

    public TopicMessageDTO getMessage() {
        return message;
    }

    public TopicMessageDTO getTopicMessage() {
        return message;
    }

    public TopicMessageDTO message() {
        return message;
    }

    /**
     * Orders records by their timestamp (epoch milliseconds), 0 without one.
     */
    public long getSortKey() {
        // Records without a timestamp get 0, so they sort before every record with a positive
        // timestamp.
        return message.getTimestamp() == null ? 0L : message.getTimestamp().toInstant().toEpochMilli();
    }

    @Override
    public int compareTo(RecordEntry other) {
        // records of the same millisecond in offset order
        int byTime = Long.compare(getSortKey(), other.getSortKey());
        // For two records at 1000 ms with offsets 7 and 5, the one at offset 5 comes first; a null
        // offset comes before any number.
        return byTime != 0 ? byTime : Comparator.nullsFirst(Long::compare)
                .compare(message.getOffset(), other.message.getOffset());
    }

    @Override
    public String toString() {
        return "RecordEntry{" + message.getPartition() + "@" + message.getOffset() + "}";
    }
}
