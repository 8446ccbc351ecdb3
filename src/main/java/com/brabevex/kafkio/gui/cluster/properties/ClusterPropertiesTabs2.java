package com.brabevex.kafkio.gui.cluster.properties;

/**
 * The view model of one cluster properties tab: the ClusterPropertiesSection contract under the
 * name the tab view models implement.
 */
public interface ClusterPropertiesTabs2 extends ClusterPropertiesSection {
}
