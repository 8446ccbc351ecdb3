/*
 * Maps Connect's connector state text to constants and back through Jackson, using the same
 * upper-case text for @JsonValue and for toString.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * State of a Kafka Connect connector. TASK_FAILED is not sent by Connect: it marks a running
 * connector one of whose tasks has failed.
 */
public enum ConnectorState {
  RUNNING("RUNNING"), FAILED("FAILED"), PAUSED("PAUSED"), STOPPED("STOPPED"), UNASSIGNED("UNASSIGNED"),
  RESTARTING("RESTARTING"), TASK_FAILED("TASK_FAILED");

  private final String value;

  ConnectorState(String v) {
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
  public static ConnectorState fromValue(String value) {
    // The match is exact and case-sensitive: "running", null or an unknown state throws and stops
    // deserialization, unlike TypeEnum, which falls back to UNKNOWN.
    for (ConnectorState b : ConnectorState.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
