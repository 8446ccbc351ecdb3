/*
 * Names the optional capabilities a cluster can have, as held in ClusterOverview's feature
 * collection.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

/**
 * What a cluster offers besides its brokers: the configured endpoints and what the brokers allow.
 */
public enum ClusterFeature {
    SCHEMA_REGISTRY, KAFKA_CONNECT, KSQL_DB, TOPIC_DELETION, KAFKA_ACL_VIEW, KAFKA_ACL_EDIT
}
