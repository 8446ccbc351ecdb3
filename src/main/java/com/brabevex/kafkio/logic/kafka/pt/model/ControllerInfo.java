package com.brabevex.kafkio.logic.kafka.pt.model;

/**
 * The cluster's active controller as describeCluster gives it.
 */
public record ControllerInfo(int id, String host, int port) {
}
