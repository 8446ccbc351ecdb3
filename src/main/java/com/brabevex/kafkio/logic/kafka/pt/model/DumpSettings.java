/*
 * Immutable topic row. The constructor copies the partitions into a sorted, read-only map and
 * replaces a null policy with UNKNOWN. The count methods derive replica figures from that map on
 * each call, and several getters return the same name or map under different names.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One topic of a cluster as the topic list shows it: its name, its partitions by number (leader,
 * replicas, in-sync replicas, first and next offsets) and its cleanup policy. Topics are equal by
 * name.
 */
public final class DumpSettings {
    private final String name;
    private final Map<Integer, PartitionModel> partitions;
    private final CleanupPolicy cleanupPolicy;

    public DumpSettings(String name, Map<Integer, PartitionModel> partitions, CleanupPolicy cleanupPolicy) {
        this.name = name;
        // Copying into a TreeMap orders partitions by number and detaches them from the caller's
        // map, so later changes to that map do not reach this row; a null map throws
        // NullPointerException here.
        this.partitions = Collections.unmodifiableMap(new TreeMap<>(partitions));
        this.cleanupPolicy = cleanupPolicy == null ? CleanupPolicy.UNKNOWN : cleanupPolicy;
    }

    public String getName() {
        return name;
    }

    public String getTopicName() {
        return name;
    }

    public String topicName() {
        return name;
    }

    public String name() {
        return name;
    }

    public String getTopic() {
        return name;
    }

    public Map<Integer, PartitionModel> getPartitions() {
        return partitions;
    }

    public Map<Integer, PartitionModel> partitionMap() {
        return partitions;
    }

    public Map<Integer, PartitionModel> getMessageCounts() {
        return partitions;
    }

    public CleanupPolicy getCleanupPolicy() {
        return cleanupPolicy;
    }

    /**
     * Partitions with fewer in-sync replicas than replicas.
     */
    public int underReplicatedCount() {
        // A partition with replicas [1,2,3] and in-sync [1,2] counts once; one with [1,2] and
        // in-sync [1,2] does not.
        return (int) partitions.values().stream()
                .filter(p -> p.getInSyncReplicas().size() < p.getReplicas().size())
                .count();
    }

    /**
     * In-sync replicas over all partitions.
     */
    public int inSyncCount() {
        return partitions.values().stream().mapToInt(p -> p.getInSyncReplicas().size()).sum();
    }

    /**
     * Replicas over all partitions, the leaders' followers included: the total the in-sync count
     * is out of.
     */
    public int leaderCount() {
        // For partitions with 3 and 2 replicas this gives 5, so an inSyncCount of 4 reads as 4 of
        // 5.
        return partitions.values().stream().mapToInt(p -> p.getReplicas().size()).sum();
    }

    @Override
    public boolean equals(Object o) {
        // Partitions and policy are ignored, so two rows for the same topic with different
        // partitions are equal; hashCode uses the name alone to stay consistent.
        return o instanceof DumpSettings other && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
