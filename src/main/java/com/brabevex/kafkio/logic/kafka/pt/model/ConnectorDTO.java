/*
 * Connector row extended with its tasks; equality includes the inherited fields, and
 * getClusterName returns the same value as getConnectCluster.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A connector row with its tasks; the connect cluster is the name of the Connect endpoint entry
 * of the Kafka cluster it was read from.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConnectorDTO extends ConnectorInfo {
  /**
   * Starts as an empty list, so a row without tasks still returns a list.
   */
  private List<TaskDTO> tasks = new ArrayList<>();

  public String getClusterName() {
    return getConnectCluster();
  }
}
