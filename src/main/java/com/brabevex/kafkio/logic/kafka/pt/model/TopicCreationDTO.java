/*
 * Read-only bundle of a name, partition count, replication factor and string config map, filled
 * through its builder.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public final class TopicCreationDTO {
  private String name;
  private Integer partitions;
  private Integer replicationFactor;
  private Map<String, String> configs = new HashMap<>();
}
