/*
 * Keeps per-cluster GUI state in four maps keyed by the cluster's id: an activity flag, the loaded
 * consumer groups, the selected group and the loaded ACL entries. Each getter creates its entry on
 * first request, so callers always get the same live object for a cluster and can bind to it
 * before anything is loaded. The getters are synchronized; replaceConsumer and setSelectedConsumer
 * go through them but then edit the returned list and holder without holding the lock.
 */
package com.brabevex.kafkio.gui.cluster;

import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * State of the clusters the GUI keeps apart from their settings.
 */
public class ClusterData {

    /**
     * Keyed by ClusterContext.getId(), so two contexts with the same id share one entry in every
     * map.
     */
    private final Map<String, ClusterState> states = new HashMap<>();
    private final Map<String, ObservableList<ConsumerGroup>> consumers = new HashMap<>();
    private final Map<String, ConsumerGroupHolder<ConsumerGroup>> selectedConsumers = new HashMap<>();
    private final Map<String, ObservableList<KafkaAclDTO>> acls = new HashMap<>();

    public synchronized ClusterState getClusterState(ClusterContext cc) {
        return states.computeIfAbsent(cc.getId(), id -> new ClusterState());
    }

    /**
     * The consumer groups of the cluster, as last loaded.
     */
    public synchronized ObservableList<ConsumerGroup> getConsumers(ClusterContext cc) {
        return consumers.computeIfAbsent(cc.getId(), id -> FXCollections.observableArrayList());
    }

    public synchronized ConsumerGroupHolder<ConsumerGroup> getSelectedConsumer(ClusterContext cc) {
        return selectedConsumers.computeIfAbsent(cc.getId(), id -> new ConsumerGroupHolder<>());
    }

    /**
     * Selects the group in the cluster's consumers section; null clears the selection.
     */
    public void setSelectedConsumer(ClusterContext cc, ConsumerGroup group) {
        getSelectedConsumer(cc).select(group);
    }

    /**
     * Puts the newly read group in place of the loaded one with its id (selected again if it was
     * selected), or removes that one when the group is null (gone).
     */
    public void replaceConsumer(ClusterContext cc, String groupId, ConsumerGroup group) {
        ObservableList<ConsumerGroup> list = getConsumers(cc);
        ConsumerGroupHolder<ConsumerGroup> selected = getSelectedConsumer(cc);
        // Checked before the list changes, because after a removal the selected group could no
        // longer be matched against the list. Example: with group g1 selected and a null group
        // passed for g1, wasSelected is true, the row is removed and the selection is cleared.
        boolean wasSelected = selected.get().filter(g -> g.getGroupId().equals(groupId)).isPresent();
        // Only the first row with the id is replaced or removed; when no row has the id the list
        // stays as it is and the new group is not added.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGroupId().equals(groupId)) {
                if (group == null) {
                    list.remove(i);
                } else {
                    list.set(i, group);
                }
                break;
            }
        }
        // select(null) clears the selection for a group that is gone; for a replaced group it
        // moves the selection to the new object.
        if (wasSelected) {
            selected.select(group);
        }
    }

    /**
     * The ACL entries of the cluster, as last loaded.
     */
    public synchronized ObservableList<KafkaAclDTO> getAcls(ClusterContext cc) {
        return acls.computeIfAbsent(cc.getId(), id -> FXCollections.observableArrayList());
    }

    /**
     * One cluster's GUI state: active while its tab is open.
     */
    public static class ClusterState {
        /**
         * Starts false; the same property instance is returned for a cluster id on every call, so
         * bindings made on it stay valid.
         */
        private final BooleanProperty active = new SimpleBooleanProperty(false);

        public BooleanProperty activeProperty() {
            return active;
        }
    }
}
