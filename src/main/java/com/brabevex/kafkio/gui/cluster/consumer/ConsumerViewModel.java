/*
 * Holds the consumer-group selection for one cluster view, keeping the real state in the
 * application's cluster data keyed by the cluster context, so other readers of that data see the
 * same selection. loadConsumers starts a LoadConsumersTask for the given view. selectConsumer maps
 * a group id onto an entry of the loaded list, and selectedConsumer exposes the resulting holder
 * for bindings and copying.
 */
package com.brabevex.kafkio.gui.cluster.consumer;

import com.brabevex.common.javafx.gui.controls.helpers.CopyHelper;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.consumerloaders.LoadConsumersTask;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConsumerViewModel extends GuiPlaceholder {

    private final AppContext appContext;
    private final StringProperty selectedGroupId = new SimpleStringProperty();
    private final ClusterContext clusterContext;

    public ConsumerViewModel(ClusterContext clusterContext, AppContext appContext) {
        this.appContext = Objects.requireNonNull(appContext);
        this.clusterContext = clusterContext;
        // Clears any selection left in the shared cluster data for this cluster.
        selectConsumer((String) null);
    }

    public final void loadConsumers(ConsumersView consumersLayout) {
        new LoadConsumersTask(consumersLayout, appContext, clusterContext)
                .start();
    }

    public final ObservableList<ConsumerGroup> getConsumers() {
        return appContext.getClusterData().getConsumers(clusterContext);
    }

    /**
     * Only groups already in the loaded list can be selected; an id with no match, including null,
     * clears the selection instead of keeping the old one.
     */
    public final void selectConsumer(String groupId) {
        Optional<ConsumerGroup> selected = getConsumers().stream()
                .filter(c -> c.getGroupId().equals(groupId))
                .findFirst();
        if (selected.isPresent()) {
            appContext.getClusterData().setSelectedConsumer(clusterContext, selected.get());
        } else {
            appContext.getClusterData().setSelectedConsumer(clusterContext, (ConsumerGroup) null);
        }
    }

    public boolean copySelectedGroupId() {
        // With nothing selected, null is what gets passed to copyText.
        final String groupId = selectedConsumer().get().map(ConsumerGroup::getGroupId).orElse(null);
        appContext.getNotifier();
        return CopyHelper.copyText(groupId);
    }

    public final ConsumerGroupHolder<ConsumerGroup> selectedConsumer() {
        return this.appContext.getClusterData().getSelectedConsumer(this.clusterContext);
    }
}
