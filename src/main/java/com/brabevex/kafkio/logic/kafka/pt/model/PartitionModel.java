/*
 * Immutable partition row with Lombok getters, plus a replicas() accessor that returns the same
 * list as getReplicas.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One partition of a topic: its leader broker, replicas, in-sync replicas, the first offset and
 * the next offset to be written (the count of messages written is their difference).
 */
@Getter
@AllArgsConstructor
public final class PartitionModel {
    private final int partition;
    private final Long leader;
    private final List<ReplicaModel> replicas;
    private final List<ReplicaModel> inSyncReplicas;
    /**
     * The boxed offsets may be null; a first offset of 100 and a next offset of 250 mean 150
     * messages were written.
     */
    private final Long firstOffset;
    private final Long lastOffset;

    public List<ReplicaModel> replicas() {
        return replicas;
    }
}
