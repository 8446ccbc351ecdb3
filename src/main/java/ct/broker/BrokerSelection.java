/*
 * Holds per-cluster state keyed by the cluster id: an observable broker list and a
 * ConsumerGroupHolder for the selected broker. Both maps create entries on first access, so a list
 * or holder handed out earlier stays the one every later call updates. setBrokers and update
 * replace rows and then point the selection at the new row objects by broker id. Rows are
 * immutable values, so the old object would keep showing old data.
 */
package ct.broker;

import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The brokers of each open cluster and the broker selected in its brokers section.
 */
public class BrokerSelection {

    private final Map<String, ObservableList<BrokerAndCluster>> brokers = new ConcurrentHashMap<>();
    private final Map<String, ConsumerGroupHolder<BrokerAndCluster>> selected = new ConcurrentHashMap<>();

    public ObservableList<BrokerAndCluster> brokersFor(ClusterContext cluster) {
        return brokers.computeIfAbsent(cluster.getId(), id -> FXCollections.observableArrayList());
    }

    public ConsumerGroupHolder<BrokerAndCluster> selectedFor(ClusterContext cluster) {
        return selected.computeIfAbsent(cluster.getId(), id -> new ConsumerGroupHolder<>());
    }

    public void select(ClusterContext cluster, BrokerAndCluster broker) {
        selectedFor(cluster).select(broker);
    }

    /**
     * Replaces the cluster's brokers; the selected broker is selected again under its new data,
     * or cleared when it is gone. Call on the FX thread.
     */
    public void setBrokers(ClusterContext cluster, List<BrokerAndCluster> list) {
        ConsumerGroupHolder<BrokerAndCluster> holder = selectedFor(cluster);
        // Remembered by id before the list changes. For example, with broker 2 selected, a new
        // list of 1, 2 and 3 selects the new row for 2, while a list of 1 and 3 selects null.
        Integer selectedId = holder.getSelected().map(b -> b.getBroker().getId()).orElse(null);
        brokersFor(cluster).setAll(list);
        holder.select(list.stream()
                .filter(b -> selectedId != null && b.getBroker().getId() == selectedId)
                .findFirst()
                .orElse(null));
    }

    /**
     * Puts a newer copy of one broker in place of its row, keeping it selected if it was.
     */
    public void update(ClusterContext cluster, BrokerAndCluster broker) {
        ObservableList<BrokerAndCluster> list = brokersFor(cluster);
        // Does not stop at the first match, so every row with that id is replaced.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBroker().getId() == broker.getBroker().getId()) {
                list.set(i, broker);
            }
        }
        ConsumerGroupHolder<BrokerAndCluster> holder = selectedFor(cluster);
        if (holder.getSelected().filter(b -> b.getBroker().getId() == broker.getBroker().getId()).isPresent()) {
            holder.select(broker);
        }
    }
}
