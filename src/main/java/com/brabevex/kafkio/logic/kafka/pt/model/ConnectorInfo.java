/*
 * Mutable Lombok bean for one connector row, with getters, setters, equals and toString generated.
 * Its defaults keep type, topics and status free of nulls until a reader fills them in. TypeEnum
 * maps Connect's kind text in both directions through Jackson.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A connector as the connectors table shows it: where it runs, its kind, plugin, topics, status
 * and task counts.
 */
@Data
public class ConnectorInfo {
  private String name;
  private String connectCluster;
  private TypeEnum type = TypeEnum.UNKNOWN;
  private String plugin;
  private List<String> topics = new ArrayList<>();
  /**
   * A fresh status starts as UNASSIGNED, so a row whose status was never read still has a state.
   */
  private ConnectorStatus status = new ConnectorStatus();
  private int runningTasks;
  private int pausedTasks;
  private int failedTasks;
  private int totalTasks;

  @Data
  public static class ConnectorStatus {
    private ConnectorState state = ConnectorState.UNASSIGNED;
  }

  public enum TypeEnum {
    SOURCE("source"), SINK("sink"), UNKNOWN("unknown");

    private final String value;

    TypeEnum(String v) {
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

    /**
     * Connect names the kind in lower case; anything else counts as unknown.
     */
    @JsonCreator
    public static TypeEnum fromValue(String value) {
      for (TypeEnum b : TypeEnum.values()) {
        // String.valueOf turns null into "null", which matches no constant, so null input yields
        // UNKNOWN; "SINK" matches SINK because case is ignored.
        if (b.value.equalsIgnoreCase(String.valueOf(value))) {
          return b;
        }
      }
      return UNKNOWN;
    }
  }
}
