package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Objects;

/**
 * One consumed record as the message table, copy, dump and reproduce see it.
 */
public final class RecordEntry {

    private final TopicMessageDTO message;

    public RecordEntry(TopicMessageDTO message) {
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
        return message.getTimestamp() == null ? 0L : message.getTimestamp().toInstant().toEpochMilli();
    }

    @Override
    public String toString() {
        return "RecordEntry{" + message.getPartition() + "@" + message.getOffset() + "}";
    }
}
