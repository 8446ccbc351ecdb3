/*
 * Immutable broker id of one replica. toString prints just the id, so a list of replicas prints as
 * [1, 2, 3].
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A replica of a partition: the id of the broker holding it.
 */
@Getter
@AllArgsConstructor
public final class ReplicaModel {
    private final Integer id;

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
