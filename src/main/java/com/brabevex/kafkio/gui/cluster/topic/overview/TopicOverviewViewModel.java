/*
 * Holds the observable figures that the topic overview view binds to: partition count, replication
 * factor, under-replicated count, in-sync and leader counts, message count and the partition list.
 * load fetches the topic by name through the Kafka service, then fills every property in the
 * success callback, so bound cards and tables refresh together. The replica summary is a binding
 * over the in-sync and leader counts, created once in the constructor. Errors go to an exception
 * dialog placed over the given view's window.
 */
package com.brabevex.kafkio.gui.cluster.topic.overview;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.BindingUtils;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;
import ct.stats.MessageCounter;
import ct.tools.KafkaTools;

import java.util.Objects;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.Parent;

import lombok.extern.slf4j.Slf4j;

/**
 * View model for the topic overview tab.
 *
 */
@Slf4j
public class TopicOverviewViewModel extends GuiPlaceholder {
    private final DialogService dialogService;

    private final KafkaTools kafkaTools;
    private final AppContext app;
    private final ClusterContext clusterContext;
    private DumpSettings topic;
    private final ListProperty<RecordEntry> partitions = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final IntegerProperty partitionCount = new SimpleIntegerProperty();
    private final IntegerProperty replicationFactor = new SimpleIntegerProperty();
    private final IntegerProperty underReplicatedPartitions = new SimpleIntegerProperty();
    private final IntegerProperty inSyncReplicaCount = new SimpleIntegerProperty(0);
    private final IntegerProperty leaderCount = new SimpleIntegerProperty(0);
    private final LongProperty messageCount = new SimpleLongProperty();
    /**
     * Refilled with setAll, so the same list instance stays bound to the partition table across
     * reloads.
     */
    private final ListProperty<PartitionModel> partitionDetails = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<DumpSettings> selectedTopic = new SimpleObjectProperty<>();
    /**
     * Created in the constructor from inSyncReplicaCount and leaderCount, so it follows both
     * without being rebuilt.
     */
    private StringBinding replicaSummary;

    /**
     * Instantiates a new Topic overview view model.
     *
     * @param topic   the topic
     * @param context the manager
     */
    public TopicOverviewViewModel(ClusterContext clusterContext, DumpSettings topic, AppContext context) {
        // The context, its dialog service and its Kafka tools fail fast with a
        // NullPointerException here. clusterContext and topic are not checked, but load reads
        // topic.name(), so topic must be non-null.
        this.app = Objects.requireNonNull(context);
        this.dialogService = Objects.requireNonNull(context.dialogs());
        this.kafkaTools = Objects.requireNonNull(context.kafkaTools());
        this.clusterContext = clusterContext;
        this.topic = topic;
        this.replicaSummary = BindingUtils.rangeText(inSyncReplicaCount, leaderCount);
    }

    /**
     * Loads the topic details in the background.
     *
     * @param view the view
     */
    public final void load(TopicOverviewTabView view) {
        var task = BackgroundTask.fromCallable(() -> {
            // Fetches by the current topic's name; after a successful load that name comes from
            // the returned settings.
            FetchResult s = app.kafka().fetchTopic(clusterContext, this.topic.name());
            log.info("Getting topic: {}", s.label());
            // The payload is cast to DumpSettings, so a payload of any other type throws a
            // ClassCastException inside the callable.
            return (DumpSettings) s.response().payload();
        }).onError(exception -> app.dialogs().showExceptionWithDetail(
                ToolbarButtons.windowOf(view),
                Localizer.translate("Error getting topic details"),
                exception.getMessage(), exception))
                .onSuccess(dumpSettings -> {
                    // Keeps the fresh settings so the next refresh fetches the same topic.
                    this.topic = dumpSettings;
                    this.selectedTopic.set(dumpSettings);
                    this.partitionDetails.setAll(dumpSettings.partitionMap().values());
                    this.partitionCount.set(dumpSettings.partitionMap().size());
                    // Runs after partitionCount is set, so the notification shows the new count
                    // rather than the previous one.
                    this.app.dialogs().showNotification(Localizer.translate("Found %0 partitions", this.partitionCount.get()));
                    // Takes the replica count of the partition stored under key 0 as the factor
                    // for the whole topic, so partitionMap must hold that key. For example, three
                    // replicas there give a factor of 3.
                    this.replicationFactor.set(dumpSettings.partitionMap().get(0).replicas().size());
                    this.underReplicatedPartitions.set(dumpSettings.underReplicatedCount());
                    this.inSyncReplicaCount.set(dumpSettings.inSyncCount());
                    this.leaderCount.set(dumpSettings.leaderCount());
                    // The total is computed from all partitions of the response and then stored in
                    // messageCount.
                    var total = MessageCounter.countMessages(dumpSettings.partitionMap().values());
                    messageCount.set(total);
                });
        // The cast to Parent holds because the view is a StackPane; the overlay covers the view
        // while the task runs.
        app.progress().runWithOverlay((Parent) view, "Retrieving topic details...", task, true);
    }

    /**
     * Replication factor int property.
     *
     * @return the int property
     */
    public final IntegerProperty getReplicationFactor() {
        // Each getter returns the same live property on every call, so bindings made once in the
        // view stay valid across reloads.
        return replicationFactor;
    }

    /**
     * Under replicated partitions int property.
     *
     * @return the int property
     */
    public final IntegerProperty getUnderReplicatedPartitions() {
        return underReplicatedPartitions;
    }

    /**
     * Partition count int property.
     *
     * @return the int property
     */
    public final IntegerProperty getPartitionCount() {
        return partitionCount;
    }

    /**
     * Returns the binding created in the constructor; it is never replaced.
     */
    public final StringBinding getReplicaSummary() {
        return replicaSummary;
    }

    /**
     * Message count property.
     *
     * @return the property
     */
    public final LongProperty getMessageCount() {
        return messageCount;
    }

    /**
     * Partition details observable list.
     *
     * @return the observable list
     */
    public final ListProperty<PartitionModel> getPartitionDetails() {
        return partitionDetails;
    }
}
