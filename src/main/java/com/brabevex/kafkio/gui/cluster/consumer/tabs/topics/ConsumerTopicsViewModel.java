/*
 * Keeps the list of TopicRow entries for the topics tab in step with the consumer group in
 * ConsumerGroupHolder. Each present group passed to the listener is loaded into a
 * ConsumerGroupSummary, and its partition offsets are grouped into one row per topic. The new rows
 * then replace the list contents in a single setAll, which the filtered and sorted lists built on
 * topicRows pick up.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupSummary;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics.TopicRow;

import ct.groups.PartitionLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConsumerTopicsViewModel extends GuiPlaceholder {

    private final StringProperty filterText = new SimpleStringProperty();

    private final ListProperty<TopicRow> topicRows = new SimpleListProperty<>(FXCollections.observableArrayList());

    private final ListProperty<String> topicNames = new SimpleListProperty<>();

    private final AppContext tabContext;

    private final ClusterContext clusterContext;

    public ConsumerTopicsViewModel(final ClusterContext clusterContext,
                                   final AppContext tabContext,
                                   final ConsumerGroupHolder<ConsumerGroup> consumerGroup) {

        // Fails with NullPointerException at construction when no AppContext is given.
        this.tabContext = Objects.requireNonNull(tabContext);

        this.clusterContext = clusterContext;

        consumerGroup.addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue.isPresent()) {
                final ConsumerGroup infoObject = newValue.get();
                final ConsumerGroupSummary consumerGroupSummary = PartitionLoader.loadSummary(infoObject);

                // one row per topic, collecting the lag and the partitions of that topic
                final Map<String, TopicRow> topicRowsMap;
                if (consumerGroupSummary.getPartitionOffsets() != null) {
                    topicRowsMap = new HashMap<>();
                    consumerGroupSummary.getPartitionOffsets()
                            .forEach(o -> {
                                final String topic = o.getTopic();
                                // The first offset seen for a topic creates its row, and later
                                // offsets of that topic add to the same row. Example: offsets
                                // (orders, lag 5), (orders, lag 3), (payments, lag null) give an
                                // orders row with lag 8 and two partitions, and a payments row
                                // with lag null and one partition.
                                if (!topicRowsMap.containsKey(topic)) {
                                    topicRowsMap.put(topic, new TopicRow(infoObject.getGroupId(), topic));
                                }

                                final TopicRow row = topicRowsMap.get(topic);

                                row.addLag(o.getLag());
                                row.addPartition(o);
                            });
                }
                else {
                    topicRowsMap = null;
                }

                // HashMap values come in no set order, so the table's order is given by its sort;
                // with no partition offsets the list is cleared.
                final List<TopicRow> rows = topicRowsMap == null ? new ArrayList<>() : new ArrayList<>(topicRowsMap.values());
                this.topicRows.setAll(rows);
            }
        });
    }

    public final ListProperty<TopicRow> getTopicRows() {
        return topicRows;
    }

}
