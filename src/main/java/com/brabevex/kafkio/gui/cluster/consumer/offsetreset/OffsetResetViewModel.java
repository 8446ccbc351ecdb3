/*
 * Holds the dialog's state as JavaFX properties and performs the offset reset. The constructor
 * loads the group's partition offsets once and groups them by topic. The view binds its controls
 * into the topic, mode, timestamp, checked-partition and per-partition offset state. The method a
 * reads that state inside a background task and calls the offset service method that matches the
 * chosen mode. On success it runs OffsetUpdater for the group and shows a confirmation; on failure
 * it shows the error.
 */
package com.brabevex.kafkio.gui.cluster.consumer.offsetreset;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.OffsetResetMode;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.groups.PartitionLoader;

import internal.offsets.OffsetUpdater;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OffsetResetViewModel extends GuiPlaceholder {
    @Getter
    private final StringProperty topicProperty = new SimpleStringProperty();
    @Getter
    private final ObjectProperty<OffsetResetMode> tweakProperty = new SimpleObjectProperty<>();
    @Getter
    private final ObjectProperty<LocalDateTime> timestampProperty = new SimpleObjectProperty<>();
    /**
     * Mirrors the partitions checked in the view; an empty list means every partition.
     */
    @Getter
    private final List<PartitionOffset> partitions = new ArrayList<>();
    /**
     * The group's partition offsets keyed by topic, filled only in the constructor.
     */
    private final Map<String, List<PartitionOffset>> partitionsByTopic = FXCollections.observableHashMap();
    private final StringProperty filterText = new SimpleStringProperty("");
    private final ObservableList<String> topics = FXCollections.observableArrayList();
    /**
     * One text property per displayed offset field, keyed by partition number; an OFFSET reset
     * sends exactly these entries.
     */
    private final Map<Integer, StringProperty> partitionOffsets = new HashMap<>();
    private final ClusterContext context;
    private final ConsumerGroup consumerGroup;
    private final AppContext services;
    private CompositeValidator validator;

    public OffsetResetViewModel(final AppContext services, final ClusterContext context, final ConsumerGroup consumerGroup) {
        this.services = Objects.requireNonNull(services);
        this.context = context;
        this.consumerGroup = consumerGroup;

        final Set<String> topics = new HashSet<>();
        // Each loaded partition offset is appended to its topic's list, and the set collects each
        // topic name once. A group with partitions 0 and 1 of one topic gives one topic holding
        // two entries.
        PartitionLoader.load(consumerGroup).getPartitionOffsets().forEach(partition -> {
            partitionsByTopic.computeIfAbsent(partition.getTopic(), k -> new ArrayList<>());
            partitionsByTopic.get(partition.getTopic()).add(partition);
            topics.add(partition.getTopic());
        });
        // The topics come from a HashSet, so their order in the list follows no sort.
        this.topics.addAll(topics);
        this.validator = new CompositeValidator();
    }


    public final void a(final Region region) {
        final String group = consumerGroup.getGroupId();
        final BackgroundTask<Boolean> task = BackgroundTask.of(() -> {
            final var mode = tweakProperty.get();
            final var topic = topicProperty.get();
            // Only partition numbers are sent; the topic is passed separately.
            List<Integer> partitions = this.partitions.stream().map(PartitionOffset::getPartition).toList();
            // The picked date and time are read in the system default zone and turned into epoch
            // milliseconds; only TIMESTAMP needs them.
            final long timestamp = mode == OffsetResetMode.TIMESTAMP
                    ? timestampProperty.get().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() : 0L;

            // no checked partitions applies to all partitions
            if (partitions.isEmpty()) {
                partitions = null;
            }
            // Each mode returns the service result as the task's Boolean value. OFFSET passes the
            // offset map built from the displayed fields, while the other three modes pass the
            // partition list or null.
            return (switch (mode) {
                case OFFSET -> {
                    final Map<Integer, Long> offsetPerPartition = new HashMap<>();
                    // Each field's text is parsed as a long; for example, text "120" in the field
                    // for partition 3 puts 3 mapped to 120.
                    partitionOffsets.forEach((integer, stringProperty) -> offsetPerPartition.put(integer, Long.valueOf(stringProperty.getValue())));
                    yield services.getOffsetService().resetToOffsets(context, group, topic, offsetPerPartition).execute().getResult();
                }
                case LATEST -> services.getOffsetService().resetToLatest(context, group, topic, partitions).execute().getResult();
                case EARLIEST -> services.getOffsetService().resetToEarliest(context, group, topic, partitions).execute().getResult();
                case TIMESTAMP -> services.getOffsetService().resetToTimestamp(context, group, topic, partitions, timestamp).execute().getResult();
            });
        }).onFailure(e -> services.getDialogs().showError(ToolbarButtons.windowOf(region),
                        Localizer.localize("Error updating offsets"), e.getMessage(), e))
                .onSuccess(ok -> {
                    // Runs only after a successful reset, using the same region.
                    new OffsetUpdater(services, context, group).run(region);
                    services.getDialogs().showInfo(ToolbarButtons.windowOf(region),
                            "Offsets updated", "The offsets were successfully updated!");
                });
        // Shows "Updating offsets..." over the region while the task runs.
        services.getTaskRunner().runWithProgress(region, "Updating offsets...", task, true);
    }

    public final ObservableList<String> getTopics() {
        return topics;
    }

    public final List<PartitionOffset> partitionsForTopic(final String topic) {
        // Returns the stored list itself, or null for a topic with no loaded partitions.
        return partitionsByTopic.get(topic);
    }

    public final void clearOffsets() {
        partitionOffsets.clear();
    }

    public final StringProperty offsetProperty(final Integer partition) {
        // Replaces any earlier property for this partition with a fresh empty one, so each rebuilt
        // field gets its own property.
        partitionOffsets.put(partition, new SimpleStringProperty());
        return partitionOffsets.get(partition);
    }
}
