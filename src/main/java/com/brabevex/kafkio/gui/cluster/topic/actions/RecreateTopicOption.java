package com.brabevex.kafkio.gui.cluster.topic.actions;

/**
 * Dialog outcomes: CANCELLED aborts; only INCLUDE_DYNAMIC_TOPIC_CONFIGS passes true to recreate.
 */
public enum RecreateTopicOption {

    INCLUDE_DYNAMIC_TOPIC_CONFIGS,
    DO_NOT_INCLUDE_ANY_CONFIGS,
    CANCELLED

}
