/*
 * Two sort directions named by their own uppercase strings; fromValue maps an incoming string back
 * to a constant and is Jackson's creator for them.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum SortDirection {
  ASC("ASC"), DESC("DESC");

  private final String value;

  SortDirection(String val) {
    value = val;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @JsonCreator
  public static SortDirection fromValue(String value) {
    // Case-sensitive: "asc" or null throws.
    for (SortDirection b : SortDirection.values()) {
      if (b.value.equals(value))
        return b;
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
