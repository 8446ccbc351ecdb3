/*
 * Turns each consumer group placed in the holder into six observable summary values for the
 * overview cards. The constructor registers one listener. For a present group, that listener loads
 * a ConsumerGroupSummary through PartitionLoader and copies its fields into the properties,
 * replacing missing fields with -1 or "N/A". The properties are created once and handed out by the
 * getters, so bindings made on them keep working across updates.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.overview;

import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupSummary;

import ct.groups.PartitionLoader;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConsumerOverviewViewModel extends GuiPlaceholder {

    private final ConsumerGroupHolder<ConsumerGroup> consumerGroup;

    /**
     * Initial values until the first present group arrives: "unknown" for state and -1 for every
     * count; after an update, a missing summary field gives "N/A" or -1 instead.
     */
    private final StringProperty state = new SimpleStringProperty("unknown");
    private final IntegerProperty members = new SimpleIntegerProperty(-1);
    private final IntegerProperty assignedTopics = new SimpleIntegerProperty(-1);
    private final IntegerProperty assignedPartitions = new SimpleIntegerProperty(-1);
    private final IntegerProperty coordinatorId = new SimpleIntegerProperty(-1);
    private final LongProperty totalLag = new SimpleLongProperty(-1);

    public ConsumerOverviewViewModel(final ConsumerGroupHolder<ConsumerGroup> consumerGroup) {

        this.consumerGroup = consumerGroup;

        // The holder's current value is not read here, only the values passed to this listener; a
        // null or absent value leaves every property as it was.
        this.consumerGroup.addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue.isPresent()) {
                final ConsumerGroup infoObject = newValue.get();
                final ConsumerGroupSummary consumerGroupSummary = PartitionLoader.loadSummary(infoObject);

                this.state.setValue(consumerGroupSummary.getState() != null ? consumerGroupSummary.getState().getValue() : "N/A");
                this.members.setValue(consumerGroupSummary.getMemberCount() != null ? consumerGroupSummary.getMemberCount() : -1);
                this.assignedTopics.setValue(consumerGroupSummary.getTopicCount() != null ? consumerGroupSummary.getTopicCount() : -1);
                // Counts the partition offset entries, so a group with offsets for 3 partitions of
                // one topic and 2 of another shows 5.
                this.assignedPartitions.setValue(consumerGroupSummary.getPartitionOffsets() != null ? consumerGroupSummary.getPartitionOffsets().size() : -1);
                this.coordinatorId.setValue(consumerGroupSummary.getCoordinator() != null ? consumerGroupSummary.getCoordinator().getId() : -1);
                this.totalLag.setValue(consumerGroupSummary.getTotalLag() != null ? consumerGroupSummary.getTotalLag() : -1L);
            }
        });
    }

    public final StringProperty getState() {
        return state;
    }

    public final IntegerProperty getMembers() {
        return members;
    }

    public final IntegerProperty getAssignedTopics() {
        return assignedTopics;
    }

    public final IntegerProperty getAssignedPartitions() {
        return assignedPartitions;
    }

    public final LongProperty getTotalLag() {
        return totalLag;
    }

    public final IntegerProperty getCoordinatorId() {
        return coordinatorId;
    }
}
