/*
 * An immutable snapshot of one cluster's state (status, last Kafka error, version, features,
 * description, log directories, per-topic descriptions and configs, controller and quorum) built
 * through a builder; toBuilder copies it to change single fields.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterFeature;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

import common.cluster.ClusterInfo;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.QuorumInfo;
import org.apache.kafka.clients.admin.TopicDescription;

@Value
@Builder(toBuilder = true)
public class Statistics {
  ClusterContext clusterContext;
  ClusterStatus status;
  Throwable lastKafkaException;
  String version;
  List<ClusterFeature> features;
  ClusterInfo.ClusterDescription clusterDescription;
  LogDirInfo logDirInfo;
  Map<String, TopicDescription> topicDescriptions;
  Map<String, List<ConfigEntry>> topicConfigs;
  ControllerInfo controller;
  QuorumInfo quorumInfo;

  /**
   * Offline placeholder with empty collections and version "Unknown"; clusterContext,
   * lastKafkaException, controller and quorumInfo stay null, so readers must check those.
   */
  public static Statistics empty() {
    return builder()
        .status(ClusterStatus.OFFLINE)
        .version("Unknown")
        .features(List.of())
        .clusterDescription(new ClusterInfo.ClusterDescription(null, null, List.of(), Set.of()))
        .logDirInfo(new LogDirInfo(Map.of()))
        .topicDescriptions(Map.of())
        .topicConfigs(Map.of())
        .build();
  }
}
