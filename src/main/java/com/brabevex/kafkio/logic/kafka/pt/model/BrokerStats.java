/*
 * Immutable summary figures of a cluster's brokers, made with the builder and read through the
 * Lombok getters. The boxed controllerId lets the controller be absent, while any int count the
 * builder leaves unset is 0.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Builder;
import lombok.Value;

/**
 * The summary figures of a cluster's brokers. The brokers section shows them on its cards; each
 * field says which card shows it.
 */
@Value
@Builder
public class BrokerStats {
    /** card "Brokers" */
    int brokerCount;
    /** card "Active Controller"; null when no controller is known */
    Integer controllerId;
    /** card "Version": the Kafka version the brokers run */
    String rack;
    /** card "URP": partitions with fewer in-sync replicas than replicas */
    int logCount;
    /** card "In-sync Replicas": the in-sync replicas ... */
    int topicCount;
    /** ... of all replicas */
    int version;
    /** card "Out-of-sync": replicas not in sync */
    int leaderCount;
    /** card "Online": partitions with a leader ... */
    int partitionCount;
    /** ... and those without (the card shows online of online + offline) */
    int replicaCount;
    /** card "Controller Type" */
    ControllerType role;

    /**
     * How the cluster's metadata is managed.
     */
    public enum ControllerType {
        /**
         * Each constant carries the label the UI shows through getDisplayName, so the constant
         * names need not match the displayed spelling.
         */
        KRAFT("KRaft"), ZOOKEEPER("ZooKeeper");

        private final String displayName;

        ControllerType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
