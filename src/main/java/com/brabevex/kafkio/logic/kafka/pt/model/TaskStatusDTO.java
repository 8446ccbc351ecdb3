/*
 * Jackson bean for one task status. Unknown JSON properties are ignored, and the worker_id key
 * fills workerId.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Status of one task as Kafka Connect reports it in {@code /connectors/{name}/status}.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskStatusDTO {
  private int id;
  private TaskState state;
  @JsonProperty("worker_id")
  private String workerId;
  private String trace;
}
