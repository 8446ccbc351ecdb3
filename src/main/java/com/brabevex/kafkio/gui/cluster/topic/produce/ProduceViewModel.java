package com.brabevex.kafkio.gui.cluster.topic.produce;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.EventPage;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.logic.kafka.pt.model.SerdeDescriptionDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.dialogs.SendDialog;
import ct.fetch.FetchResult;
import ct.serde.Serdes.SerdeRole;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ObservableRuleBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.kafka.clients.producer.RecordMetadata;

import com.brabevex.kafkio.gui.cluster.topic.produce.variables.OpenVariablesExampleAction;

/**
 * View model of the produce form. It holds key, value, headers, partition, serializer and schema
 * choices, validates the schema picks and sends messages in a background task.
 */
@Slf4j
public class ProduceViewModel extends GuiPlaceholder {

    private final AppContext screen;

    private final ClusterContext clusterContext;

    private final DumpSettings topic;

    private final CompositeValidator validators;

    private final FunctionBasedValidator<Number> offsetValidator;

    private final ObjectProperty<SerdeDescriptionDTO> keySerializer = new SimpleObjectProperty<>();

    private final ObjectProperty<SerdeDescriptionDTO> valueSerializer = new SimpleObjectProperty<>();

    /**
     * Each schema model subscribes to its serializer property, so that property must be declared
     * and created above it.
     */
    @Getter
    private final SchemaSelectionModel keySchemaModel = new SchemaSelectionModel(keySerializer);

    @Getter
    private final SchemaSelectionModel valueSchemaModel = new SchemaSelectionModel(valueSerializer);

    /**
     * Choices for the target partition. Entry null stands for no explicit partition.
     */
    private final ReadOnlyListWrapper<PartitionModel> partitions = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    private final ObjectProperty<PartitionModel> selectedPartition = new SimpleObjectProperty<>();

    private final ListProperty<RecordEntry> serializerSchemas = new SimpleListProperty<>(FXCollections.observableArrayList());

    private final ListProperty<SerdeDescriptionDTO> keyDeserializers = new SimpleListProperty<>(FXCollections.observableArrayList());

    private final ListProperty<SerdeDescriptionDTO> valueDeserializers = new SimpleListProperty<>(FXCollections.observableArrayList());

    @Getter
    private final IntegerProperty messageCount = new SimpleIntegerProperty(1);

    @Getter
    private final ObjectProperty<Integer> offset = new SimpleIntegerProperty(0).asObject();

    private final StringProperty key = new SimpleStringProperty();

    private final StringProperty value = new SimpleStringProperty();

    private final ObjectProperty<RecordMetadata> lastRecordMetadata = new SimpleObjectProperty<>();

    private final BooleanProperty keyNull = new SimpleBooleanProperty();

    private final BooleanProperty valueNull = new SimpleBooleanProperty();

    @Getter
    private final BooleanProperty sync = new SimpleBooleanProperty();

    private final ObservableList<MessageHeaderEntry> headers = FXCollections.observableArrayList();

    private final LongProperty offsetValue = new SimpleLongProperty(0);

    private final EventPage pendingRecord = null;

    private final OpenVariablesExampleAction variablesExecutor;

    private BackgroundTask<RecordMetadata> sendTask;

    public ProduceViewModel(final Node parent, final ClusterContext clusterContext, final DumpSettings topic, final AppContext screen) {
        this.screen = Objects.requireNonNull(screen);
        this.clusterContext = clusterContext;
        this.topic = topic;
        validators = new CompositeValidator();
        offsetValidator = new FunctionBasedValidator<>(offsetValue, v -> {
            try {
                if (!(offsetValue.getValue() > 0)) {
                    return false;
                }
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }, ValidationMessage.error(Localizer.translate("An offset value is required")));

        final ObservableRuleBasedValidator keySchema = new ObservableRuleBasedValidator();
        // The key passes when a schema field is chosen, the serializer has no schema, or the key
        // is sent as null.
        keySchema.addRule(keySchemaModel.valid().or(keyNull), ValidationMessage.error(Localizer.translate("Select a key subject")));

        final ObservableRuleBasedValidator valueSchema = new ObservableRuleBasedValidator();
        valueSchema.addRule(valueSchemaModel.valid().or(valueNull), ValidationMessage.error(Localizer.translate("Select a value subject")));

        // Only these two schema rules feed the validation status.
        validators.addValidators(keySchema, valueSchema);

        // prefill sel partition
        partitions.add(null);
        // Added after the null entry, so the empty choice stays first.
        partitions.addAll(topic.getPartitions().values());

        variablesExecutor = new OpenVariablesExampleAction(parent, screen);
    }

    /**
     * Cancels any send still running and starts a new one, with progress shown over the given
     * region.
     */
    public final void send(final Region region) {
        final HashMap<String, String> headers = new HashMap<>();
        this.headers.forEach(e -> {
            // Headers are copied here on the caller's thread. Rows with a null key are skipped, a
            // later row with the same key replaces an earlier one, and a null-flagged row sends a
            // null value.
            if (e.getKey().get() == null) {
                return;
            }
            headers.put(e.getKey().getValue(), e.getNullValue().get() ? null : e.getValue().getValue());
        });

        final Integer count = messageCount.getValue();

        // The start offset applies only to batches of more than one message, e.g. count 5 and
        // offset 100 give 100, while count 1 gives 0.
        final int startOffset = count > 1 && offset.get() != null ? offset.get() : 0;
        // Only one send runs at a time.
        cancelRunningSend();
        sendTask = BackgroundTask.create(() -> {
            // Partition, serializers, key, value and schema parameters are read when the task
            // runs, not when send is called. Both serializers must be set, since their names are
            // read unconditionally.
            final FetchResult<RecordMetadata> result = screen.producer().prepareSend(
                    clusterContext, topic.getTopicName(), selectedPartition.get() == null ? null : selectedPartition.get().getPartition(),
                    headers,
                    keySerializer.getValue().getName(),
                    keySchemaModel.getParameters(),
                    keyNull.get() ? null : key.getValue(),
                    valueSerializer.getValue().getName(),
                    valueSchemaModel.getParameters(),
                    valueNull.get() ? null : value.getValue(),
                    sync.getValue(),
                    count,
                    startOffset
            );
            result.execute();
            return result.getMetadata();
        });
        // Shows the root cause message together with the full exception.
        sendTask.onError(ex -> {
            final String message = ExceptionUtils.getRootCauseMessage(ex);
            screen.dialogs().showExceptionWithDetail(ToolbarButtons.windowOf(region),
                    Localizer.translate("Error sending message(s)"), message, ex);
        }).onSuccess(metadata -> {
            final String message = Localizer.translate("Last message sent: timestamp: %0 partition: %1, offset: %2",
                    metadata.timestamp(), metadata.partition(), metadata.offset());
            log.info(message);
            lastRecordMetadata.set(metadata);
        }).onStart(() -> {
            new SendDialog(region, screen, clusterContext, topic.getTopicName()).show(region);
        });

        // e.g. count 1 shows "Sending message...", while larger counts use the short number
        // format.
        final String status = count == 1 ? "Sending message..." : "Sending " + TextUtils.formatShortNumber(count) + " messages...";
        screen.taskOverlay().showProgress(region, status, sendTask, true);
    }

    /**
     * Does nothing when no task exists or it already finished. Otherwise it cancels it and drops
     * the reference.
     */
    private void cancelRunningSend() {
        if (sendTask == null || sendTask.isDone()) {
            return;
        }
        log.warn("A send message task is already running, cancelling it.");
        sendTask.cancel();
        sendTask = null;
    }

    public final ObjectProperty<SerdeDescriptionDTO> getKeySerializer() {
        return keySerializer;
    }

    public final ObjectProperty<SerdeDescriptionDTO> getValueSerializer() {
        return valueSerializer;
    }

    public final ReadOnlyListProperty<PartitionModel> getPartitions() {
        return partitions.getReadOnlyProperty();
    }

    public final ObjectProperty<PartitionModel> getSelectedPartition() {
        return selectedPartition;
    }

    public final StringProperty getKey() {
        return key;
    }

    public final StringProperty getValue() {
        return value;
    }

    public final ObjectProperty<RecordMetadata> getLastRecordMetadata() {
        return lastRecordMetadata;
    }

    public final BooleanProperty getKeyNull() {
        return keyNull;
    }

    public final BooleanProperty getValueNull() {
        return valueNull;
    }

    public final ValidationStatus getValidationStatus() {
        return validators.getValidationStatus();
    }

    public final ListProperty<SerdeDescriptionDTO> getKeyDeserializers() {
        return keyDeserializers;
    }

    public final ListProperty<SerdeDescriptionDTO> getValueDeserializers() {
        return valueDeserializers;
    }

    /**
     * Loads key and value deserializer lists as two independent tasks, each with its own progress
     * and error dialog. If one fails, the other list still loads.
     */
    public final void loadDeserializers(final Region region) {
        final BackgroundTask<List<SerdeDescriptionDTO>> taskKey = BackgroundTask.create(() -> screen.serdes().listDeserializers(clusterContext, topic.getTopicName(), SerdeRole.KEY)).onError(ex -> {
            log.error(ex.getMessage(), ex);
            screen.dialogs().showException(
                    ToolbarButtons.windowOf(region),
                    Localizer.translate("Error retrieving deserializers list."), ex
            );
        }).onSuccess(l -> {
            keyDeserializers.setAll(l);
        });
        screen.taskOverlay().showProgress(region, "Retrieving key deserializers list...", taskKey);

        final BackgroundTask<List<SerdeDescriptionDTO>> taskVal = BackgroundTask.create(() -> screen.serdes().listDeserializers(clusterContext, topic.getTopicName(), SerdeRole.VALUE)).onError(ex -> {
            log.error(ex.getMessage(), ex);
            screen.dialogs().showException(
                    ToolbarButtons.windowOf(region),
                    Localizer.translate("Error retrieving deserializers list."), ex
            );
        }).onSuccess(l -> {
            valueDeserializers.setAll(l);
        });
        screen.taskOverlay().showProgress(region, "Retrieving value deserializers list...", taskVal);
    }

    public final void suggestSerializerParams(final SerdeRole role, final TopicMessageDTO msg) {
        // Picks the key or value side of the sample message. Nothing happens when that side has no
        // serde or no deserialize properties.
        final String search = role == SerdeRole.KEY ? msg.getKeySerde() : msg.getValueSerde();
        final Map<String, String> searchParams = role == SerdeRole.KEY ? msg.getKeyDeserializeProperties() : msg.getValueDeserializeProperties();
        final SchemaSelectionModel schemaModel = role == SerdeRole.KEY ? keySchemaModel : valueSchemaModel;
        if (search == null || searchParams == null || searchParams.isEmpty()) {
            return;
        }

        // A failure is only logged. On success the suggestion is handed to the schema model, which
        // ignores it if another serializer is selected by then.
        final BackgroundTask<Map<String, Object>> task = BackgroundTask.create(() -> screen.serdes().suggestParameters(clusterContext, topic.getTopicName(), role, search, searchParams)).onError(e -> {
            log.warn("Could not suggest serializer parameters for {} of topic {}", role, topic.getTopicName(), e);
        }).onSuccess(p -> {
            schemaModel.applyParameters(search, p);
        });
        // Runs without a progress overlay, unlike the other tasks here.
        screen.taskRunner().submit(task);
    }


    public final ObservableList<MessageHeaderEntry> getHeaders() {
        return headers;
    }

    public final void runVariables() {
        variablesExecutor.execute();
    }

    /**
     * Same as starting a new send minus the new task: a running send is cancelled, a finished one
     * is left alone.
     */
    public final void cancelSend() {
        cancelRunningSend();
    }

}
