/*
 * Mutable bean for a connector task and its TaskId key, with both no-argument and all-argument
 * constructors.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One task of a connector: its id (connector and task number) and its last known status.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskDTO {
  private TaskId id;
  private TaskStatusDTO status;

  @Data
  @NoArgsConstructor
  @AllArgsConstructor
  public static class TaskId {
    private String connector;
    private int task;
  }
}
