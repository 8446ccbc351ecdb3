/*
 * Builds a non-modal dialog that resets a consumer group's offsets for one topic, passing the
 * form's choices to OffsetResetViewModel through property bindings. initialize wires each control
 * after the FXML is injected. The topic box fills the partition check box. The checked partitions,
 * or every partition when none is checked, decide which per-partition offset fields exist. The
 * mode box shows either the offset grid or the timestamp grid, and the date and time pickers
 * combine into one timestamp. tweakOffsets, called from the FXML, hands the dialog pane to the
 * view model, which runs the reset in the background.
 */
package com.brabevex.kafkio.gui.cluster.consumer.offsetreset;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoComboBox;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClosableClusterDialog;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.OffsetResetMode;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.dlsc.gemsfx.CalendarPicker;
import com.dlsc.gemsfx.TimePicker;
import com.google.common.base.Strings;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import lombok.Getter;

import org.controlsfx.control.SearchableComboBox;

public class ConsumerOffsetResetDialogView extends ClosableClusterDialog<Void> {
    private final String initialTopic;
    @FXML
    private SearchableComboBox<String> topicComboBox;
    @FXML
    private InfoComboBox<OffsetResetMode> tweakComboBox;
    @FXML
    private PartitionCheckComboBox partitionsCheckComboBox;
    @FXML
    private GridPane offsetGrid;
    @FXML
    private GridPane timestampGrid;
    @FXML
    private CalendarPicker datePicker;
    @FXML
    private TimePicker timePicker;
    @FXML
    private Label consumerGroupLbl;
    @FXML
    private Label descriptionLbl;
    @Inject
    private AppContext services;

    @Getter
    private OffsetResetViewModel viewModel;
    private ObjectBinding<LocalDateTime> timestampBinding;
    private final ConsumerGroup consumerGroup;

    public ConsumerOffsetResetDialogView(final ClusterContext context, final ConsumerGroup consumerGroup, final String initialTopic) {
        super(context);
        // Loading the FXML runs initialize, which reads consumerGroup and initialTopic, so both
        // fields are set before the load call.
        this.consumerGroup = consumerGroup;
        this.initialTopic = initialTopic;
        initModality(Modality.NONE);
        ViewLoader.view(this).load().setAsDialogPane(this);
    }

    @FXML
    private void initialize() {
        // The view model is created first because every bind step below writes into its properties
        // or reads its topics.
        viewModel = new OffsetResetViewModel(services, clusterContext, consumerGroup);
        setTitle(Localizer.localize("Offsets Tweak"));
        descriptionLbl.setText(Localizer.localize("You can tweak offsets for each or all partitions, to the latest, earliest, to a timestamp," +
                " or by specifically specifying the offset(s). Note: consumers must be inactive (i.e. not presently consuming) to tweak the offsets."));
        descriptionLbl.setGraphic(IconLoader.AppIcon.CONSUMER_OFFSET_RESET.getGraphicNode());
        consumerGroupLbl.setText(consumerGroup.getGroupId());
        // bindTopics selects a topic before its selection listener exists, so that selection fires
        // no listener. bindPartitions runs afterwards and fills the partition box for whatever
        // topic is already selected.
        bindTimestamp();
        bindTopics();
        bindTweak();
        bindPartitions();
    }

    @FXML
    private void tweakOffsets() {
        // The dialog pane is the region that shows the progress indicator, and its window owns the
        // error and info dialogs.
        viewModel.a(getDialogPane());
    }

    private void bindPartitions() {
        // Rebuilds the offset fields on every change to the checked partitions. Clearing all
        // checks falls back to every partition of the topic, matching the view model's rule that
        // no checks means all partitions.
        partitionsCheckComboBox.getCheckModel().getCheckedItems().addListener((ListChangeListener<? super PartitionOffset>) (c -> {
            ObservableList<? extends PartitionOffset> partitions;
            if ((partitions = c.getList()).isEmpty()) {
                partitions = partitionsCheckComboBox.getItems();
            }
            refreshOffsetFields(partitions);
        }));
        // Keeps the view model's partition list a copy of the checked items, so that list is empty
        // whenever nothing is checked.
        Bindings.bindContent(viewModel.getPartitions(), partitionsCheckComboBox.getCheckModel().getCheckedItems());

        final String selected;
        // This block is needed because the topic was selected before the topic listener was added.
        // With no topic selected, for example when initialTopic is not among the topics, the
        // partition box and the offset grid stay empty.
        if ((selected = topicComboBox.getSelectionModel().getSelectedItem()) != null) {
            partitionsCheckComboBox.getCheckModel().clearChecks();
            partitionsCheckComboBox.getItems().setAll(viewModel.partitionsForTopic(selected));
            refreshOffsetFields(partitionsCheckComboBox.getItems());
        }
    }

    private void bindTweak() {
        // The listener is added before the modes are filled and the first one is selected, so that
        // first selection already shows the right grid. A null selection leaves visibility as it
        // was.
        tweakComboBox.getField().getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                ControlHelper.setShown(newValue.equals(OffsetResetMode.OFFSET), offsetGrid);
                ControlHelper.setShown(newValue.equals(OffsetResetMode.TIMESTAMP), timestampGrid);
            }
        });
        tweakComboBox.getField().getItems().addAll(OffsetResetMode.values());
        tweakComboBox.getField().getSelectionModel().selectFirst();
        tweakComboBox.setContentForInfoPopOver(buildHelpContent());

        // The view model follows the selected mode one way and never drives the box.
        viewModel.getTweakProperty().bind(tweakComboBox.getField().getSelectionModel().selectedItemProperty());
    }

    private void bindTopics() {
        Bindings.bindContent(topicComboBox.getItems(), viewModel.getTopics());
        viewModel.getTopicProperty().bind(topicComboBox.getSelectionModel().selectedItemProperty());
        // A given initialTopic is selected and the box is locked, so the dialog works on that
        // topic only. If the topic is not in the list, nothing is selected and the box stays
        // enabled.
        if (initialTopic == null) {
            topicComboBox.getSelectionModel().selectFirst();
        } else {
            if (topicComboBox.getItems().contains(initialTopic)) {
                topicComboBox.getSelectionModel().select(initialTopic);
                topicComboBox.setDisable(true);
            }
        }
        // Checks are cleared before the items are replaced, as in bindPartitions: a check left on a
        // partition that the new topic lacks would point past its items. The empty-check change
        // rebuilds the fields, and the explicit refresh below rebuilds them for the new topic.
        topicComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                partitionsCheckComboBox.getCheckModel().clearChecks();
                partitionsCheckComboBox.getItems().setAll(viewModel.partitionsForTopic(newValue));
                refreshOffsetFields(partitionsCheckComboBox.getItems());
            }
        });
    }

    private void bindTimestamp() {
        // The date can be picked only from the calendar and starts as today, so only the time must
        // be chosen before a timestamp exists.
        datePicker.setEditable(false);
        datePicker.setValue(LocalDate.now());

        // Yields the date at the picked time once both pickers hold a value, and null otherwise,
        // and is recomputed whenever either picker changes. For example, today with a picked time
        // T gives today at T.
        timestampBinding = Bindings.createObjectBinding(() -> {
            if (datePicker.valueProperty().get() != null && timePicker.timeProperty().get() != null) {
                return datePicker.valueProperty().get().atTime(timePicker.timeProperty().get());
            }
            return null;
        }, datePicker.valueProperty(), timePicker.timeProperty());

        viewModel.getTimestampProperty().bind(timestampBinding);
    }

    /**
     * Help text for the mode box's info popup, one label per mode.
     */
    private VBox buildHelpContent() {
        final var earliest = new Label("1. EARLIEST: Starts consuming from the earliest available message in each specified partition, ensuring all messages are processed from the beginning.");
        final var latest = new Label("2. LATEST: Begins consuming from the most recent message in each specified partition, ignoring any prior messages and only processing new arrivals.");
        final var timestamp = new Label("3. TIMESTAMP: Consumes messages starting from the first offset after a specified timestamp, allowing you to resume from a specific point in time.");
        final var offset = new Label("4. OFFSET: Allows manual setting of offsets for each partition, giving precise control over where consumption begins.");

        final var content = new VBox(4);
        content.getChildren().addAll(earliest, latest, timestamp, offset);
        return content;
    }

    /**
     * Called on every topic or check change. It drops the old fields and the view model's offset
     * properties first, then builds one label-and-field row per partition.
     */
    private void refreshOffsetFields(final ObservableList<? extends PartitionOffset> partitions) {
        offsetGrid.getChildren().clear();
        viewModel.clearOffsets();
        // A mutable counter is used because the forEach lambda cannot change a local int. Checked
        // partitions 0 and 2 end up on rows 0 and 1, with the label in column 0 and the field in
        // column 1.
        final AtomicInteger row = new AtomicInteger();

        partitions.forEach(n -> {
            final Label label = new Label("Partition #" + n.getPartition() + " Offset");
            final InfoTextField field = new InfoTextField();
            final Long endOffset = n.getLatestOffset();
            // Each field starts at the partition's latest offset, and its info popup shows the
            // current and latest offsets read when the dialog opened.
            field.setText(String.valueOf(endOffset));
            field.setPromptText(String.valueOf(endOffset));
            field.setTextContentForInfoPopOver("Current/latest at dialog open: " + n.getCurrentOffset() + "/" + n.getLatestOffset());
            field.setTextFormatter(ControlHelper.createLongFormatter());
            // The view model's property for this partition tracks the field text, so the typed
            // value is what an OFFSET reset sends.
            viewModel.offsetProperty(n.getPartition()).bind(field.textProperty());
            // When a field loses focus while empty, it is refilled with the latest offset, so the
            // bound text is not left blank.
            field.getField().focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue && Strings.isNullOrEmpty(field.getText())) {
                    field.setText(String.valueOf(endOffset));
                }
            });

            GridPane.setConstraints(label, 0, row.get());
            GridPane.setConstraints(field, 1, row.get());
            row.getAndIncrement();
            offsetGrid.getChildren().addAll(label, field);
        });
    }
}
