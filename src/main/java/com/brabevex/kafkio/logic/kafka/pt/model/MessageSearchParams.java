/*
 * Chainable setters collect search filters (timestamp window, live flag, partition, limit); only
 * fromTimestamp and partition expose getters.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Setter
public final class MessageSearchParams {
  @Getter
  private Long fromTimestamp;
  private Long toTimestamp;
  private Boolean live;
  @Getter
  private Integer partition;
  private Integer limit;
}
