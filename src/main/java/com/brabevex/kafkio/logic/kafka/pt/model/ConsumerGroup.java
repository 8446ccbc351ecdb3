/*
 * Immutable description of one consumer group, with nested types for its state, coordinator and
 * members; offsets are PartitionOffset rows. State.of turns Kafka's state name into the enum, and
 * getValue gives the upper-case name that is shown.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.List;

import lombok.Value;

/**
 * A consumer group as the admin client describes it: its state, coordinator, members and where
 * it stands in each partition it committed offsets for.
 */
@Value
public class ConsumerGroup {
    String groupId;
    State state;
    Coordinator coordinator;
    List<Member> members;
    List<PartitionOffset> offsets;

    /**
     * The state of a consumer group; shown by its upper-case name.
     */
    public enum State {
        UNKNOWN, PREPARING_REBALANCE, COMPLETING_REBALANCE, STABLE, DEAD, EMPTY, ASSIGNING, RECONCILING;

        public String getValue() {
            return name();
        }

        /**
         * The state of Kafka's name for it (e.g. "Stable", "PreparingRebalance").
         */
        public static State of(Object kafkaState) {
            if (kafkaState == null) {
                return UNKNOWN;
            }
            // The regex puts an underscore between a lower-case and an upper-case letter, so
            // "PreparingRebalance" becomes "PREPARING_REBALANCE" and "Stable" becomes "STABLE".
            // ROOT keeps the upper-casing independent of the default locale.
            String name = kafkaState.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(java.util.Locale.ROOT);
            for (State state : values()) {
                if (state.name().equals(name)) {
                    return state;
                }
            }
            // Any name without a matching constant maps to UNKNOWN instead of throwing.
            return UNKNOWN;
        }
    }

    /**
     * The broker coordinating the group.
     */
    @Value
    public static class Coordinator {
        Integer id;
        String host;
        int port;
    }

    /**
     * A member of the group and the topics assigned to it.
     */
    @Value
    public static class Member {
        String memberId;
        String clientId;
        String host;
        List<String> assignedTopics;
    }
}
