/*
 * Builder-made pairing of a topic name with a total replication factor.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Builder;

@Builder
public final class ReplicationFactorChangeResponseDTO {
  private Integer totalReplicationFactor;
  private String topicName;
}
