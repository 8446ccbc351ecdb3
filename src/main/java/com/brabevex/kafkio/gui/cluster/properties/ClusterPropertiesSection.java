/*
 * Contract for one cluster properties section: set it up, apply its values to a ClusterProperties,
 * enabled by default.
 */
package com.brabevex.kafkio.gui.cluster.properties;

import com.brabevex.kafkio.model.cluster.ClusterProperties;

public interface ClusterPropertiesSection {
  void setUp();
  ClusterProperties applyProperties(ClusterProperties clusterProperties);

  default boolean isEnabled() {
    return true;
  }
}
