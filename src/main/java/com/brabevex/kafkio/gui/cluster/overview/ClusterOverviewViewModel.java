/*
 * Holds the observable state behind a cluster overview screen and fills it from one asynchronous
 * fetch. The constructor takes the Kafka service from the host context and builds two summary
 * bindings from counter properties. refresh wraps the fetch in a background task run by the host's
 * task runner. On success it writes every counter, every feature flag and the serialized cluster
 * configuration into the properties; on failure it logs the error and shows an exception dialog
 * over the view's window. The view binds to the getters, so values change only when a refresh
 * completes.
 */
package com.brabevex.kafkio.gui.cluster.overview;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.BindingUtils;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterFeature;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterOverview;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import json.masking.MaskingObjectMapper;
import ct.kafka.KafkaService;

import java.util.Objects;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Slf4j
public class ClusterOverviewViewModel extends GuiPlaceholder {

    /**
     * Must not be null; it supplies the Kafka service in the constructor and the dialog service
     * and task runner in refresh.
     */
    private final AppContext host;
    private final ClusterContext clusterContext;
    private final StringProperty version = new SimpleStringProperty();
    private final StringProperty status = new SimpleStringProperty();
    private final BooleanProperty hasKafkaConnect = new SimpleBooleanProperty();
    private final BooleanProperty hasKsqlDb = new SimpleBooleanProperty();
    private final BooleanProperty hasSchemaRegistry = new SimpleBooleanProperty();
    private final BooleanProperty hasTopicDeletion = new SimpleBooleanProperty();
    private final BooleanProperty hasAclView = new SimpleBooleanProperty();
    private final BooleanProperty hasAclEdit = new SimpleBooleanProperty();
    private final IntegerProperty brokerCount = new SimpleIntegerProperty();
    private final IntegerProperty topicCount = new SimpleIntegerProperty();
    /**
     * Holds -1 when the fetched overview reports no active controller, because an IntegerProperty
     * cannot hold null.
     */
    private final IntegerProperty activeController = new SimpleIntegerProperty();
    private final IntegerProperty inSyncPartitions = new SimpleIntegerProperty();
    private final IntegerProperty totalPartitions = new SimpleIntegerProperty();

    private final IntegerProperty underReplicatedPartitions = new SimpleIntegerProperty();

    /**
     * Starting at 0 gives the in-sync summary defined values before the first refresh lands.
     */
    private final IntegerProperty inSyncReplicaCount = new SimpleIntegerProperty(0);
    private final IntegerProperty replicaCount = new SimpleIntegerProperty(0);
    private final StringProperty clusterConfig = new SimpleStringProperty();
    private final StringBinding inSyncReplicasSummary;
    private final StringBinding partitionsSummary;

    private final KafkaService kafkaService;

    public ClusterOverviewViewModel(ClusterContext clusterContext, AppContext host) {
        // requireNonNull makes a missing host fail at construction; clusterContext is not checked
        // here and is first read inside the background fetch.
        this.host = Objects.requireNonNull(host);
        this.clusterContext = clusterContext;
        kafkaService = this.host.getKafkaService();
        // The binding recomputes whenever either count changes, so the summary needs no explicit
        // update in refresh.
        inSyncReplicasSummary = BindingUtils.rangeText(inSyncReplicaCount, replicaCount);
        // The second operand is a derived binding, not totalPartitions itself: with 10 in-sync and
        // 2 total partitions it evaluates to 12, and it tracks both properties.
        partitionsSummary = BindingUtils.rangeText(inSyncPartitions, totalPartitions.add(inSyncPartitions));
    }

    /**
     * The view argument is used only to find the owner window for the error dialog.
     */
    public final void refresh(OverviewView view) {
        // await blocks the background thread until the asynchronous overview arrives, and the cast
        // narrows the returned value to ClusterOverview.
        var task = BackgroundTask.of(() -> (ClusterOverview) kafkaService.getClusterOverview(clusterContext).await().getValue())
                .onError(e -> {
                    // Logging before the dialog keeps the stack trace in the log whatever the user
                    // does with the dialog.
                    log.error(e.getMessage(), e);
                    host.getDialogService().showException(ToolbarButtons.windowOf(view), Localizer.localize("Error retrieving overview."), e);
                })
                .onSuccess(clusterOverview -> {
                    topicCount.set(clusterOverview.getTopicCount());
                    brokerCount.set(clusterOverview.getBrokerCount());
                    version.set(clusterOverview.getVersion());
                    status.set(clusterOverview.getStatus().getValue());
                    underReplicatedPartitions.set(clusterOverview.getUnderReplicatedPartitions());
                    inSyncReplicaCount.set(clusterOverview.getInSyncReplicaCount());
                    // The null check avoids unboxing a null controller id, which would throw
                    // inside the success handler.
                    if (clusterOverview.getActiveController() != null) {
                        activeController.set(clusterOverview.getActiveController());
                    } else {
                        activeController.set(-1);
                    }
                    inSyncPartitions.set(clusterOverview.getInSyncPartitions());
                    totalPartitions.set(clusterOverview.getTotalPartitions());
                    replicaCount.set(clusterOverview.getReplicaCount());
                    // Each flag is true only if its feature is in the overview's feature set; an
                    // absent feature shows as "No".
                    hasKsqlDb.set(clusterOverview.getFeatures().contains(ClusterFeature.KSQL_DB));

                    hasSchemaRegistry.set(clusterOverview.getFeatures().contains(ClusterFeature.SCHEMA_REGISTRY));
                    hasTopicDeletion.set(clusterOverview.getFeatures().contains(ClusterFeature.TOPIC_DELETION));
                    hasAclView.set(clusterOverview.getFeatures().contains(ClusterFeature.KAFKA_ACL_VIEW));
                    hasAclEdit.set(clusterOverview.getFeatures().contains(ClusterFeature.KAFKA_ACL_EDIT));
                    hasKafkaConnect.set(clusterOverview.getFeatures().contains(ClusterFeature.KAFKA_CONNECT));
                    hasKsqlDb.set(clusterOverview.getFeatures().contains(ClusterFeature.KSQL_DB));

                    // The configuration text comes from the local cluster context on every
                    // refresh, not from the fetched overview.
                    ClusterProperties clusterProperties = clusterContext.getClusterProperties();
                    // INDENT_OUTPUT makes the JSON multi-line so the code area can show it
                    // readably.
                    ObjectMapper mapper = new MaskingObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
                    String configValue;
                    try {
                        configValue = mapper.writeValueAsString(clusterProperties);
                    } catch (JsonProcessingException e) {
                        // A serialization failure does not abort the update: the stack trace
                        // becomes the displayed config text instead.
                        configValue = "Error getting config:\n" + ExceptionUtils.getStackTrace(e);
                    }
                    clusterConfig.set(configValue);
                });

        // Building the task above only defines it; it starts here, with the label shown while it
        // runs.
        host.getTaskRunner().run("Retrieving overview...", task, true);
    }

    public final IntegerProperty getUnderReplicatedPartitions() {
        return underReplicatedPartitions;
    }

    public final IntegerProperty getActiveController() {
        return activeController;
    }

    public final StringProperty getVersion() {
        return version;
    }

    public final IntegerProperty getBrokerCount() {
        return brokerCount;
    }

    public final IntegerProperty getTopicCount() {
        return topicCount;
    }

    public final StringProperty getStatus() {
        return status;
    }

    public final StringBinding getInSyncReplicasSummary() {
        return inSyncReplicasSummary;
    }

    public final StringBinding getPartitionsSummary() {
        return partitionsSummary;
    }

    public final StringProperty getClusterConfig() {
        return clusterConfig;
    }

    /**
     * Converts a flag to the localized "Yes" or "No" label used by the feature cards.
     */
    private static String toYesNo(Boolean flag) {
        if (flag) {
            return Localizer.localize("Yes");
        }
        return Localizer.localize("No");
    }

    /**
     * Each call returns a new mapped observable that follows the flag, so text updates whenever
     * refresh sets the flag.
     */
    public final ObservableValue<String> getAclViewText() {
        return hasAclView.map(ClusterOverviewViewModel::toYesNo);
    }

    public final ObservableValue<String> getTopicDeletionText() {
        return hasTopicDeletion.map(ClusterOverviewViewModel::toYesNo);
    }

    public final ObservableValue<String> getKafkaConnectText() {
        return hasKafkaConnect.map(ClusterOverviewViewModel::toYesNo);
    }

    public final ObservableValue<String> getSchemaRegistryText() {
        return hasSchemaRegistry.map(ClusterOverviewViewModel::toYesNo);
    }

    public final ObservableValue<String> getAclEditText() {
        return hasAclEdit.map(ClusterOverviewViewModel::toYesNo);
    }

    public final ObservableValue<String> getKsqlDbText() {
        return hasKsqlDb.map(ClusterOverviewViewModel::toYesNo);
    }

}
