package com.brabevex.kafkio.gui;

import com.brabevex.kafkio.logic.kafka.pt.model.ConnectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * What the open clusters' views share, per cluster.
 */
public class ClusterState {

    private final Map<String, ObservableList<ConnectDTO>> connectors = new ConcurrentHashMap<>();

    /**
     * The cluster's Kafka Connect connectors as last loaded.
     */
    public ObservableList<ConnectDTO> getConnectors(ClusterContext cluster) {
        return connectors.computeIfAbsent(cluster.getId(), id -> FXCollections.observableArrayList());
    }
}
