/*
 * Three schema formats whose wire strings equal their constant names; Jackson writes them via
 * getValue and reads them via fromValue.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SchemaFormat {
  AVRO("AVRO"), JSON("JSON"), PROTOBUF("PROTOBUF");

  private final String value;

  SchemaFormat(String v) {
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
  public static SchemaFormat fromValue(String value) {
    // A linear scan over values(); lowercase input such as "avro", or null, finds no match and
    // throws.
    for (SchemaFormat b : SchemaFormat.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
