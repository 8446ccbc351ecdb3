/*
 * Maps Connect's task state text to constants and back through Jackson; unlike ConnectorState it
 * has no TASK_FAILED.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * State of one Kafka Connect task.
 */
public enum TaskState {
  RUNNING("RUNNING"), FAILED("FAILED"), PAUSED("PAUSED"), STOPPED("STOPPED"), UNASSIGNED("UNASSIGNED"),
  RESTARTING("RESTARTING");

  private final String value;

  TaskState(String v) {
    value = v;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @JsonCreator
  public static TaskState fromValue(String value) {
    // The match is exact and case-sensitive; any other text, null included, throws
    // IllegalArgumentException.
    for (TaskState b : TaskState.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
