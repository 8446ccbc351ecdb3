/*
 * Gives an observable flag for whether a topic is selected in the given cluster, taken straight
 * from that cluster's topic selection in the state.
 */
package app.binding;

import com.brabevex.kafkio.gui.ClusterState;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.beans.value.ObservableValue;

/**
 * Bindings on the selections of a cluster's state.
 */
public final class SelectionBindings {

    private SelectionBindings() {
    }

    public static ObservableValue<Boolean> topicSelected(ClusterState state, ClusterContext cluster) {
        return state.getTopicSelection(cluster).hasSelection();
    }
}
