package com.brabevex.kafkio.gui.cluster;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * State of the clusters the GUI keeps apart from their settings.
 */
public class ClusterData {

    private final Map<String, ClusterState> states = new HashMap<>();

    public synchronized ClusterState getClusterState(ClusterContext cc) {
        return states.computeIfAbsent(cc.getId(), id -> new ClusterState());
    }

    /**
     * One cluster's GUI state: active while its tab is open.
     */
    public static class ClusterState {
        private final BooleanProperty active = new SimpleBooleanProperty(false);

        public BooleanProperty activeProperty() {
            return active;
        }
    }
}
