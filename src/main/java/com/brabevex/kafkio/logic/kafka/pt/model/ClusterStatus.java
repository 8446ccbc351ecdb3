/*
 * Three cluster states, each bound to a lowercase wire string that Jackson writes through getValue
 * and reads back through fromValue.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ClusterStatus {
  ONLINE("online"), OFFLINE("offline"), INITIALIZING("initializing");

  private final String value;

  ClusterStatus(String val) {
    value = val;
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
  public static ClusterStatus fromValue(String value) {
    // Matching is exact and case-sensitive, so "ONLINE" or a null value finds no constant and ends
    // in the exception.
    for (ClusterStatus b : ClusterStatus.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
