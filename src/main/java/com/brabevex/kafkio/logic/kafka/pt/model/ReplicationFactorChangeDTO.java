/*
 * Builder-made, read-only carrier of one total replication factor value.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public final class ReplicationFactorChangeDTO {
  private Integer totalReplicationFactor;
}
