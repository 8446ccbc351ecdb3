/*
 * Lists topic-level configuration keys, each tying Kafka's TopicConfig key name and documentation
 * text to a default value kept as a string. The constants are plain data read through three
 * getters; nothing here parses, checks or converts values.
 */
package com.brabevex.kafkio.gui.cluster.topic.create;

import org.apache.kafka.common.config.TopicConfig;

/**
 * The topic-level configuration keys, with Kafka's description and the usual broker default.
 */
public enum TopicConfigKey {
    /**
     * Arguments run key, documentation, default. ConfigEntry orders its components key, default
     * value, description, so building one from a constant must swap the last two.
     */
    CLEANUP_POLICY(TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_DOC, "delete"),
    COMPRESSION_TYPE(TopicConfig.COMPRESSION_TYPE_CONFIG, TopicConfig.COMPRESSION_TYPE_DOC, "producer"),
    DELETE_RETENTION_MS(TopicConfig.DELETE_RETENTION_MS_CONFIG, TopicConfig.DELETE_RETENTION_MS_DOC, "86400000"),
    FILE_DELETE_DELAY_MS(TopicConfig.FILE_DELETE_DELAY_MS_CONFIG, TopicConfig.FILE_DELETE_DELAY_MS_DOC, "60000"),
    FLUSH_MESSAGES(TopicConfig.FLUSH_MESSAGES_INTERVAL_CONFIG, TopicConfig.FLUSH_MESSAGES_INTERVAL_DOC, "9223372036854775807"),
    FLUSH_MS(TopicConfig.FLUSH_MS_CONFIG, TopicConfig.FLUSH_MS_DOC, "9223372036854775807"),
    INDEX_INTERVAL_BYTES(TopicConfig.INDEX_INTERVAL_BYTES_CONFIG, TopicConfig.INDEX_INTERVAL_BYTES_DOC, "4096"),
    MAX_COMPACTION_LAG_MS(TopicConfig.MAX_COMPACTION_LAG_MS_CONFIG, TopicConfig.MAX_COMPACTION_LAG_MS_DOC, "9223372036854775807"),
    MAX_MESSAGE_BYTES(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, TopicConfig.MAX_MESSAGE_BYTES_DOC, "1048588"),
    MESSAGE_DOWNCONVERSION_ENABLE(TopicConfig.MESSAGE_DOWNCONVERSION_ENABLE_CONFIG, TopicConfig.MESSAGE_DOWNCONVERSION_ENABLE_DOC, "true"),
    MESSAGE_TIMESTAMP_TYPE(TopicConfig.MESSAGE_TIMESTAMP_TYPE_CONFIG, TopicConfig.MESSAGE_TIMESTAMP_TYPE_DOC, "CreateTime"),
    MESSAGE_TIMESTAMP_BEFORE_MAX_MS(TopicConfig.MESSAGE_TIMESTAMP_BEFORE_MAX_MS_CONFIG, TopicConfig.MESSAGE_TIMESTAMP_BEFORE_MAX_MS_DOC, "9223372036854775807"),
    MESSAGE_TIMESTAMP_AFTER_MAX_MS(TopicConfig.MESSAGE_TIMESTAMP_AFTER_MAX_MS_CONFIG, TopicConfig.MESSAGE_TIMESTAMP_AFTER_MAX_MS_DOC, "9223372036854775807"),
    MIN_CLEANABLE_DIRTY_RATIO(TopicConfig.MIN_CLEANABLE_DIRTY_RATIO_CONFIG, TopicConfig.MIN_CLEANABLE_DIRTY_RATIO_DOC, "0.5"),
    MIN_COMPACTION_LAG_MS(TopicConfig.MIN_COMPACTION_LAG_MS_CONFIG, TopicConfig.MIN_COMPACTION_LAG_MS_DOC, "0"),
    MIN_INSYNC_REPLICAS(TopicConfig.MIN_IN_SYNC_REPLICAS_CONFIG, TopicConfig.MIN_IN_SYNC_REPLICAS_DOC, "1"),
    PREALLOCATE(TopicConfig.PREALLOCATE_CONFIG, TopicConfig.PREALLOCATE_DOC, "false"),
    RETENTION_BYTES(TopicConfig.RETENTION_BYTES_CONFIG, TopicConfig.RETENTION_BYTES_DOC, "-1"),
    RETENTION_MS(TopicConfig.RETENTION_MS_CONFIG, TopicConfig.RETENTION_MS_DOC, "604800000"),
    SEGMENT_BYTES(TopicConfig.SEGMENT_BYTES_CONFIG, TopicConfig.SEGMENT_BYTES_DOC, "1073741824"),
    SEGMENT_INDEX_BYTES(TopicConfig.SEGMENT_INDEX_BYTES_CONFIG, TopicConfig.SEGMENT_INDEX_BYTES_DOC, "10485760"),
    SEGMENT_JITTER_MS(TopicConfig.SEGMENT_JITTER_MS_CONFIG, TopicConfig.SEGMENT_JITTER_MS_DOC, "0"),
    SEGMENT_MS(TopicConfig.SEGMENT_MS_CONFIG, TopicConfig.SEGMENT_MS_DOC, "604800000"),
    UNCLEAN_LEADER_ELECTION_ENABLE(TopicConfig.UNCLEAN_LEADER_ELECTION_ENABLE_CONFIG, TopicConfig.UNCLEAN_LEADER_ELECTION_ENABLE_DOC, "false");

    /**
     * The setting's name as Kafka uses it, taken from TopicConfig so it matches what the broker
     * expects.
     */
    private final String key;
    private final String description;
    /**
     * Kept as text, the same String form the view model's settings map holds; e.g. RETENTION_BYTES
     * gives "-1" and MIN_COMPACTION_LAG_MS gives "0".
     */
    private final String defaultValue;

    TopicConfigKey(String key, String description, String defaultValue) {
        this.key = key;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored text unchanged, so a caller comparing it with a typed number must convert
     * one side itself.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
