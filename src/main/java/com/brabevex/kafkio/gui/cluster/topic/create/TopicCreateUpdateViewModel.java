/*
 * Holds the state of the create/update topic dialog as JavaFX properties for the view to bind,
 * validates the name and partition count, and turns the fields into Kafka admin calls run as
 * background tasks. In update mode the constructor fills the fields from the cluster's selected
 * topic and loads its current settings into loadedSettings asynchronously. createOrUpdate then
 * sends only settings whose text differs from those. Partition count and replication factor
 * changes go through their own methods. Every operation ends in run, which reports success or
 * failure against the dialog pane.
 */
package com.brabevex.kafkio.gui.cluster.topic.create;

import app.topic.SendDialog;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicCreationDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.DialogPane;

import org.apache.kafka.common.config.TopicConfig;

import lombok.extern.slf4j.Slf4j;

/**
 * The fields of the create/update topic dialog, their validation, and the calls that create the
 * topic or change its settings, partitions and replication factor. In update mode the fields start
 * from the selected topic.
 */
@Slf4j
public class TopicCreateUpdateViewModel extends GuiPlaceholder {

    /**
     * Kafka's legal topic names: up to 249 letters, digits, '.', '_' and '-'.
     */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9._-]{1,249}");

    private final AppContext context;
    private final ClusterContext cluster;
    private final boolean updateMode;

    /**
     * Starts empty, which the name validator rejects, so a new form is invalid until a name is
     * typed.
     */
    private final StringProperty name = new SimpleStringProperty("");
    private final ObjectProperty<Integer> partitions = new SimpleObjectProperty<>(1);
    /**
     * The null default means "not set". settings() leaves null fields out, so the broker's value
     * applies.
     */
    private final ObjectProperty<Integer> replicationFactor = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> minInSyncReplicas = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> maxMessageBytes = new SimpleObjectProperty<>();
    private final ObjectProperty<Long> retentionTimeMs = new SimpleObjectProperty<>();
    private final ObjectProperty<Long> retentionBytes = new SimpleObjectProperty<>();
    /**
     * UNKNOWN is the "leave to the broker" choice; settings() never sends it.
     */
    private final ObjectProperty<CleanupPolicy> cleanupPolicy = new SimpleObjectProperty<>(CleanupPolicy.UNKNOWN);
    private final ObservableList<OtherPropertyEntry> otherProperties = FXCollections.observableArrayList();

    /**
     * The settings as read from the topic in update mode; only changed ones are sent.
     */
    private final Map<String, String> loadedSettings = new LinkedHashMap<>();

    private final FunctionBasedValidator<String> nameValidator;
    private final FunctionBasedValidator<Integer> partitionsValidator;
    private final CompositeValidator formValidator;

    public TopicCreateUpdateViewModel(AppContext context, ClusterContext cluster, boolean updateMode) {
        this.context = Objects.requireNonNull(context);
        this.cluster = cluster;
        this.updateMode = updateMode;

        // The pattern alone would accept "." and "..", so those are rejected separately.
        // "orders.v1" passes; "..", a null value and a 250-character name fail.
        nameValidator = new FunctionBasedValidator<>(name, value -> value != null && TOPIC_NAME.matcher(value).matches()
                        && !value.equals(".") && !value.equals(".."),
                ValidationMessage.error(Localizer.translate("A topic name is 1 to 249 letters, digits, '.', '_' or '-'")));
        // Null fails as well as zero or negatives.
        partitionsValidator = new FunctionBasedValidator<>(partitions, value -> value != null && value > 0,
                ValidationMessage.error(Localizer.translate("At least one partition is needed")));
        // The form is valid only when both name and partitions are; replication factor and the
        // other fields are not checked here.
        formValidator = new CompositeValidator(nameValidator, partitionsValidator);

        if (updateMode) {
            // With no topic selected the fields keep their create-mode defaults.
            context.topicService().selectedTopicState(cluster).getSelected().ifPresent(this::loadTopic);
        }
    }

    private void loadTopic(DumpSettings topic) {
        name.set(topic.getName());
        // Partition count is the size of the partition map. Replication factor is read from one
        // partition only; e.g. 6 partitions with 3 replicas each give 6 and 3.
        partitions.set(topic.partitionMap().size());
        topic.partitionMap().values().stream().findFirst()
                .ifPresent(p -> replicationFactor.set(p.getReplicas().size()));
        // Settings load in the background. Until onSuccess runs, loadedSettings is empty, so an
        // update sent before then diffs against nothing and sends every set field.
        var task = BackgroundTask.of(() -> context.topicAdmin().settings(cluster, topic.getName()))
                .onSuccess(settings -> {
                    for (TopicSetting setting : settings) {
                        loadedSettings.put(setting.getName(), setting.getValue());
                    }
                    // The four typed fields and the cleanup policy are filled from the raw text
                    // just stored, so they start from the topic's current values.
                    minInSyncReplicas.set(TextUtils.parseInt(loadedSettings.get(TopicConfig.MIN_IN_SYNC_REPLICAS_CONFIG)));
                    maxMessageBytes.set(TextUtils.parseInt(loadedSettings.get(TopicConfig.MAX_MESSAGE_BYTES_CONFIG)));
                    retentionTimeMs.set(TextUtils.parseLong(loadedSettings.get(TopicConfig.RETENTION_MS_CONFIG)));
                    retentionBytes.set(TextUtils.parseLong(loadedSettings.get(TopicConfig.RETENTION_BYTES_CONFIG)));
                    cleanupPolicy.set(CleanupPolicy.fromString(loadedSettings.get(TopicConfig.CLEANUP_POLICY_CONFIG)));
                })
                .onError(e -> log.error("Could not read the settings of topic {}", topic.getName(), e));
        context.getTaskRunner().submit(task);
    }

    /**
     * The settings the fields give: the ones left empty are not set, nor a broker-default cleanup
     * policy, nor further rows without a key or value.
     */
    Map<String, String> settings() {
        // Insertion order is kept. Rows from the further-properties list are put last, so a row
        // with a key already filled by a field replaces that value; e.g. a row "retention.ms" with
        // " 1000 " sends "1000".
        Map<String, String> configs = new LinkedHashMap<>();
        putIfSet(configs, TopicConfig.MIN_IN_SYNC_REPLICAS_CONFIG, minInSyncReplicas.get());
        putIfSet(configs, TopicConfig.RETENTION_MS_CONFIG, retentionTimeMs.get());
        putIfSet(configs, TopicConfig.RETENTION_BYTES_CONFIG, retentionBytes.get());
        putIfSet(configs, TopicConfig.MAX_MESSAGE_BYTES_CONFIG, maxMessageBytes.get());
        if (cleanupPolicy.get() != null && cleanupPolicy.get() != CleanupPolicy.UNKNOWN) {
            // The policy's toString() is the text sent as the config value.
            configs.put(TopicConfig.CLEANUP_POLICY_CONFIG, cleanupPolicy.get().toString());
        }
        for (OtherPropertyEntry entry : otherProperties) {
            ConfigEntry key = entry.key().get();
            String value = entry.value().get();
            // Rows need a non-blank key and value. Both are trimmed, but the blank check runs on
            // the untrimmed text.
            if (key != null && key.key() != null && !key.key().isBlank() && value != null && !value.isBlank()) {
                configs.put(key.key().trim(), value.trim());
            }
        }
        return configs;
    }

    private static void putIfSet(Map<String, String> configs, String key, Object value) {
        if (value != null) {
            // Numbers go out as their decimal toString(), e.g. 3600000L becomes "3600000".
            configs.put(key, value.toString());
        }
    }

    /**
     * Creates the topic, or in update mode sets the settings that differ from the topic's.
     */
    public void createOrUpdate(DialogPane pane) {
        String topic = name.get();
        Map<String, String> configs = settings();
        BackgroundTask<String> task;
        if (updateMode) {
            // The diff compares strings. With loaded "1" and a field holding 1, the text "1" is
            // dropped; a field holding 2 is sent. A field left null was never in configs, so
            // clearing a field does not reset that setting on the topic.
            configs.entrySet().removeIf(e -> e.getValue().equals(loadedSettings.get(e.getKey())));
            task = BackgroundTask.of(() -> {
                // When nothing differs, no admin call is made, but success is still reported.
                if (!configs.isEmpty()) {
                    context.topicAdmin().alterConfigs(cluster, topic, configs);
                }
                // Sent values become the new baseline, so a second update diffs against them. If
                // alterConfigs throws, this line is not reached and the same values are tried
                // again next time.
                loadedSettings.putAll(configs);
                return Localizer.translate("Topic %0 updated", topic);
            });
        } else {
            // Name, partitions and replication factor are read now, on the calling thread, so
            // later edits to the fields do not affect the running task.
            var creation = TopicCreationDTO.builder()
                    .name(topic)
                    .partitions(partitions.get())
                    .replicationFactor(replicationFactor.get())
                    .configs(configs)
                    .build();
            task = BackgroundTask.of(() -> {
                context.topicAdmin().createTopic(cluster, creation);
                return Localizer.translate("Topic %0 created", topic);
            });
        }
        run(pane, topic, task, updateMode ? Localizer.translate("Updating topic...") : Localizer.translate("Creating topic..."));
    }

    public void updatePartitions(DialogPane pane, Integer count) {
        // The name is captured before the task starts; count goes to the admin call unchecked.
        String topic = name.get();
        run(pane, topic, BackgroundTask.of(() -> {
            context.topicAdmin().increasePartitions(cluster, topic, count);
            return Localizer.translate("Topic %0 now has %1 partitions", topic, count);
        }), Localizer.translate("Updating partitions..."));
    }

    public void updateReplicationFactor(DialogPane pane, Integer factor) {
        String topic = name.get();
        run(pane, topic, BackgroundTask.of(() -> {
            context.topicAdmin().changeReplicationFactor(cluster, topic, factor);
            return Localizer.translate("Replication factor of topic %0 set to %1", topic, factor);
        }), Localizer.translate("Updating replication factor..."));
    }

    private void run(DialogPane pane, String topic, BackgroundTask<String> task, String message) {
        // Handlers are attached before the task is handed to the runner, so both outcomes are
        // covered. On success the returned text becomes the notification, and a SendDialog for
        // this pane and topic is built and refreshed.
        task.onSuccess(done -> {
                    context.getDialogService().showNotification(done);
                    new SendDialog(pane, context, cluster, topic).refresh();
                })
                .onError(e -> {
                    log.error("Topic operation on {} failed", topic, e);
                    // The error dialog is owned by the dialog pane's window and titled with the
                    // topic name.
                    context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(pane),
                            Localizer.translate("Topic %0", topic), e.getMessage(), e);
                });
        context.getTaskRunner().run(pane, message, task, false);
    }

    public StringProperty nameProperty() {
        return name;
    }

    public ObjectProperty<Integer> partitionsProperty() {
        return partitions;
    }

    public ObjectProperty<Integer> replicationFactorProperty() {
        return replicationFactor;
    }

    public ObjectProperty<Integer> minInSyncReplicasProperty() {
        return minInSyncReplicas;
    }

    public ObjectProperty<Integer> maxMessageBytesProperty() {
        return maxMessageBytes;
    }

    public ObjectProperty<Long> retentionTimeMsProperty() {
        return retentionTimeMs;
    }

    public ObjectProperty<Long> retentionBytesProperty() {
        return retentionBytes;
    }

    public ObjectProperty<CleanupPolicy> cleanupPolicyProperty() {
        return cleanupPolicy;
    }

    public ObservableList<OtherPropertyEntry> getOtherProperties() {
        return otherProperties;
    }

    public ValidationStatus getFormValidation() {
        // Combines both validators: invalid while either the name or the partition count fails.
        return formValidator.getValidationStatus();
    }

    public ValidationStatus getNameValidation() {
        return nameValidator.getValidationStatus();
    }

    public ValidationStatus getPartitionsValidation() {
        return partitionsValidator.getValidationStatus();
    }
}
