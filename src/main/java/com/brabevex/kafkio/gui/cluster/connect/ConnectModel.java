/*
 * Keeps Kafka Connect state per cluster id: an observable list of connectors, a selection holder,
 * and connector configs keyed by cluster, Connect cluster and connector name. Throughout, a
 * connector is identified by the pair of its Connect cluster and name. update and remove keep the
 * list, the selection and the configs in step after one connector changes, and clear drops
 * everything kept for a cluster when its tab closes. The getters create entries on first use and
 * are synchronized; the list edits in update and remove run outside the lock.
 */
package com.brabevex.kafkio.gui.cluster.connect;

import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.connect.ConnectorService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Kafka Connect state of the open clusters: the connectors listed, the selected connector and the
 * loaded connector configs, kept per cluster.
 */
public class ConnectModel {

    /**
     * One service instance shared by all clusters.
     */
    private final ConnectorService connectorService = new ConnectorService();
    private final Map<String, ObservableList<ConnectorDTO>> connectors = new HashMap<>();
    private final Map<String, ConsumerGroupHolder<ConnectorDTO>> selected = new HashMap<>();
    private final Map<String, ObjectProperty<Map<String, Object>>> configs = new HashMap<>();

    public ConnectorService getConnectorService() {
        return connectorService;
    }

    public synchronized ObservableList<ConnectorDTO> getConnectors(ClusterContext cc) {
        return connectors.computeIfAbsent(cc.getId(), id -> FXCollections.observableArrayList());
    }

    public synchronized ConsumerGroupHolder<ConnectorDTO> getSelectedConnector(ClusterContext cc) {
        return selected.computeIfAbsent(cc.getId(), id -> new ConsumerGroupHolder<>());
    }

    /**
     * The config of a connector of a Connect cluster; an empty map until it is loaded.
     */
    public synchronized ObjectProperty<Map<String, Object>> getConnectorConfig(ClusterContext cc, String name,
                                                                               String connectCluster) {
        // The key joins cluster id, Connect cluster and name with newlines: id c1, Connect cluster
        // cc and name sink give c1, newline, cc, newline, sink. A null Connect cluster becomes the
        // text null in the key; clear relies on the id-plus-newline prefix.
        return configs.computeIfAbsent(cc.getId() + "\n" + connectCluster + "\n" + name,
                key -> new SimpleObjectProperty<>(Map.of()));
    }

    /**
     * Puts the connector read anew in place of its row (or adds it), keeps it selected when it was,
     * and drops its loaded config so that it is read again.
     */
    public void update(ClusterContext cc, ConnectorDTO connector) {
        ObservableList<ConnectorDTO> list = getConnectors(cc);
        // A connector not yet listed is appended; a listed one is replaced in its row, so the row
        // order stays the same.
        int index = indexOf(list, connector.getConnectCluster(), connector.getName());
        if (index < 0) {
            list.add(connector);
        } else {
            list.set(index, connector);
        }
        // Resetting to an empty map makes the connector's config look not yet loaded, so it is
        // read again.
        getConnectorConfig(cc, connector.getName(), connector.getConnectCluster()).set(Map.of());
        ConsumerGroupHolder<ConnectorDTO> selection = getSelectedConnector(cc);
        // When the updated connector was selected, the holder is emptied first and then given the
        // new object, so it passes through an empty state rather than going straight from the old
        // object to the new one.
        if (selection.get().filter(s -> same(s, connector.getConnectCluster(), connector.getName())).isPresent()) {
            selection.set(Optional.empty());
            selection.select(connector);
        }
    }

    public void remove(ClusterContext cc, String connectCluster, String name) {
        ObservableList<ConnectorDTO> list = getConnectors(cc);
        int index = indexOf(list, connectCluster, name);
        if (index >= 0) {
            list.remove(index);
        }
        ConsumerGroupHolder<ConnectorDTO> selection = getSelectedConnector(cc);
        // The selection is cleared even when no row matched, as long as the selected connector has
        // this Connect cluster and name.
        if (selection.get().filter(s -> same(s, connectCluster, name)).isPresent()) {
            selection.select(null);
        }
    }

    /**
     * Linear scan by Connect cluster and name; returns -1 when nothing matches.
     */
    private static int indexOf(List<ConnectorDTO> list, String connectCluster, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (same(list.get(i), connectCluster, name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Objects.equals lets a null Connect cluster or name match another null.
     */
    private static boolean same(ConnectorDTO connector, String connectCluster, String name) {
        return Objects.equals(connector.getConnectCluster(), connectCluster) && Objects.equals(connector.getName(), name);
    }

    /**
     * Forgets what is kept for the cluster, when its tab closes.
     */
    public synchronized void clear(ClusterContext cc) {
        connectors.remove(cc.getId());
        selected.remove(cc.getId());
        // The trailing newline keeps id c1 from also matching the keys of cluster c10.
        configs.keySet().removeIf(key -> key.startsWith(cc.getId() + "\n"));
    }
}
