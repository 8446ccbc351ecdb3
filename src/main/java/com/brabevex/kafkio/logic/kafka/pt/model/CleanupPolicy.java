/*
 * Parses and prints a topic's cleanup.policy text. fromString accepts spaces, any letter case and
 * both orders of the combined policy, and toString gives back the config text.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

/**
 * A topic's cleanup.policy; UNKNOWN stands for the broker default (nothing set on the topic).
 */
public enum CleanupPolicy {
    UNKNOWN(""),
    DELETE("delete"),
    COMPACT("compact"),
    COMPACT_DELETE("compact,delete");

    private final String text;

    CleanupPolicy(String text) {
        this.text = text;
    }

    /**
     * The policy of a cleanup.policy value, in either order of "compact,delete"; anything else is
     * UNKNOWN.
     */
    public static CleanupPolicy fromString(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        // For example " Delete, Compact" becomes "delete,compact" and so COMPACT_DELETE, and
        // "COMPACT" becomes COMPACT.
        String normalized = value.replace(" ", "").toLowerCase();
        if (normalized.equals("delete,compact")) {
            return COMPACT_DELETE;
        }
        for (CleanupPolicy policy : values()) {
            // UNKNOWN is skipped, so only the text of a listed policy can match.
            if (policy != UNKNOWN && policy.text.equals(normalized)) {
                return policy;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return text;
    }
}
