/*
 * Builds the JavaFX dialog that either creates a Kafka topic or, when the update flag is set,
 * edits an existing one, and passes every action on to a TopicCreateUpdateViewModel. The
 * constructor stores the mode and then loads the FXML view, whose initialize creates the view
 * model and binds each control to its properties in both directions. Preset methods write fixed
 * values into the spinners, and editor-text listeners mirror those values into readable labels.
 * Extra config rows are added at runtime and kept in a list that is content-bound to the view
 * model. The create, partition and replication buttons call the view model with the dialog pane.
 */
package com.brabevex.kafkio.gui.cluster.topic.create;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoComboBox;
import com.brabevex.common.javafx.gui.controls.InfoCustomTextField;
import com.brabevex.common.javafx.gui.controls.InfoIntegerSpinner;
import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.InfoLongSpinner;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.DateUtil;
import com.brabevex.common.util.FileSizeUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClosableClusterDialog;
import com.brabevex.kafkio.gui.icon.IconLoader.AppIcon;
import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.primitives.Longs;

import ct.layout.GridRows;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import jakarta.inject.Inject;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.util.StringConverter;

import org.controlsfx.control.SearchableComboBox;

/**
 * Dialog for creating or editing a Topic.
 */
public class TopicCreateUpdateDialogView extends ClosableClusterDialog<Void> {

    /**
     * The visualizer for displaying validation errors in this dialog.
     */
    private final ControlsFxVisualizer validationVisualizer = new ControlsFxVisualizer();

    /**
     * Grid for the rows added at runtime; its current row count gives the index of the next new
     * row.
     */
    @FXML
    private GridPane createUpdateTopicOtherProperties;
    /**
     * Shows the retention size in readable units and follows the retention spinner's editor text.
     */
    @FXML
    private Label retentionSizeLbl;
    @FXML
    private Label retentionDurationLbl;
    @FXML
    private Label maxMessageSizeLbl;

    /**
     * Holds the new partition count in update mode. It is seeded once from the view model rather
     * than bound, so editing it changes nothing until updatePartitions sends its value.
     */
    @FXML
    private InfoIntegerSpinner partitionsUpdateSpinner;

    @FXML
    private InfoIntegerSpinner replicationFactorUpdateSpinner;

    @FXML
    private InfoIntegerSpinner minInSyncReplicasSpinner;
    @FXML
    private Hyperlink addOtherProperty;

    @FXML
    private InfoLongSpinner retentionSizeBytesSpinner;

    @FXML
    private InfoIntegerSpinner maxMessageSizeBytesSpinner;

    @FXML
    private InfoLabel propertiesHeader;

    @FXML
    private InfoLabel otherPropertiesHeader;

    @FXML
    private InfoLongSpinner retentionTimeMsSpinner;


    @FXML
    private InfoIntegerSpinner replicationFactorSpinner;

    @FXML
    private InfoIntegerSpinner partitionsSpinner;

    @FXML
    private InfoTextField name;

    @FXML
    private Tab advancedTab;

    @FXML
    private Label descriptionLabel;

    @FXML
    private Button createUpdateBtn;

    @FXML
    private InfoComboBox<CleanupPolicy> cleanupPolicy;

    /**
     * Created in initialize, so it is null until the FXML view has loaded.
     */
    private TopicCreateUpdateViewModel viewModel;

    /**
     * If the "edit" mode is set (and thus Topic is updated), otherwise Topic is created.
     */
    private final boolean updateMode;

    @Inject
    private AppContext appContext;

    /**
     * One entry per runtime config row; initialize content-binds the view model's list to it, so
     * adding or removing here changes what the view model sees.
     */
    private final ObservableList<OtherPropertyEntry> otherProperties = FXCollections.observableArrayList();

    /**
     * Constructor.
     *
     * @param clusterContext Cluster context.
     * @param updateMode     If the "edit" mode is set (and thus Topic is updated), otherwise topic is created.
     */
    public TopicCreateUpdateDialogView(final ClusterContext clusterContext,
                                       final boolean updateMode) {
        super(clusterContext);
        // Assigned before the view is loaded, because initialize reads updateMode while choosing
        // labels and enabling or disabling controls.
        this.updateMode = updateMode;
        initModality(Modality.NONE);

        // Loading the view injects the FXML fields and runs initialize, so viewModel exists once
        // the constructor returns.
        ViewLoader.view(this).load().setAsDialogPane(this);
    }

    public TopicCreateUpdateViewModel getViewModel() {
        return viewModel;
    }

    @FXML
    private void initialize() {
        // Must come first: every binding below reads a property of this view model.
        viewModel = new TopicCreateUpdateViewModel(appContext, clusterContext, updateMode);
        descriptionLabel.setGraphic(AppIcon.APACHE_KAFKA.getGraphicNode());

        // With bindBidirectional the control first takes the view model's current value; after
        // that an edit on either side updates the other.
        name.textProperty().bindBidirectional(viewModel.nameProperty());

        partitionsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(viewModel.partitionsProperty());
        // This is a one-time copy, not a binding, so the update spinner starts at the current
        // count and keeps its own value afterwards.
        partitionsUpdateSpinner.getField().getValueFactory().setValue(viewModel.partitionsProperty().getValue());
        partitionsUpdateSpinner.getField().setEditable(false);

        replicationFactorSpinner.getField().getValueFactory().valueProperty().bindBidirectional(viewModel.replicationFactorProperty());

        // Seeded the same way as the partition update spinner: a copy of the current value, sent
        // only by updateReplicationFactor.
        replicationFactorUpdateSpinner.getField().getValueFactory().setValue(viewModel.replicationFactorProperty().getValue());
        replicationFactorUpdateSpinner.getField().setEditable(false);

        minInSyncReplicasSpinner.getField().getValueFactory().valueProperty().bindBidirectional(viewModel.minInSyncReplicasProperty());

        retentionTimeMsSpinner.getField().getValueFactory().valueProperty()
                .bindBidirectional(viewModel.retentionTimeMsProperty());

        retentionSizeBytesSpinner.getField().getValueFactory().valueProperty()
                .bindBidirectional(viewModel.retentionBytesProperty());

        maxMessageSizeBytesSpinner.getField().getValueFactory().valueProperty()
                .bindBidirectional(viewModel.maxMessageBytesProperty());

        // Copies the current rows into the view model's list and keeps it in step with every later
        // add or remove on otherProperties.
        Bindings.bindContent(viewModel.getOtherProperties(), otherProperties);

        final ComboBox<CleanupPolicy> field = cleanupPolicy.getField();
        field.getItems().add(CleanupPolicy.UNKNOWN);
        field.getItems().add(CleanupPolicy.DELETE);
        field.getItems().add(CleanupPolicy.COMPACT);
        field.getItems().add(CleanupPolicy.COMPACT_DELETE);
        // UNKNOWN is shown as "<broker default>" and null as an empty string; typed text is parsed
        // back through CleanupPolicy.fromString.
        field.setConverter(new StringConverter<CleanupPolicy>() {

            @Override
            public CleanupPolicy fromString(final String string) {
                return CleanupPolicy.fromString(string);
            }

            @Override
            public String toString(final CleanupPolicy object) {
                if (object != null) {
                    if (object.equals(CleanupPolicy.UNKNOWN)) {
                        return "<broker default>";
                    } else {
                        return object.toString();
                    }
                }
                return "";
            }
        });
        cleanupPolicy.setContentForInfoPopOver(createCleanupPolicyHelp());
        cleanupPolicy
                .getField()
                .valueProperty()
                .bindBidirectional(viewModel.cleanupPolicyProperty());


        // The button stays disabled while the form validation reports invalid and re-enables as
        // soon as it becomes valid.
        createUpdateBtn.disableProperty().bind(
                viewModel.getFormValidation().validProperty().not()
        );
        if (updateMode) {
            setTitle(Localizer.translate("Update Topic"));
            descriptionLabel.setText(Localizer.translate("You can update Topic properties or more advanced configurations " +
                    "such as partition assignments. For all other settings, see the Settings tab. " +
                    "Note: you cannot rename a topic."));
            // Only update mode enables the advanced tab, since in create mode there is no topic
            // yet to configure.
            advancedTab.setDisable(false);
            createUpdateBtn.setText(Localizer.translate("Update Topic"));
            createUpdateBtn.setGraphic(AppIcon.TOPIC_EDIT_SETTINGS.getGraphicNode());
            // The name and the create-time partition and replication spinners are locked; changes
            // to those counts go through the separate update spinners.
            name.getField().setEditable(false);
            partitionsSpinner.getField().setDisable(true);
            replicationFactorSpinner.getField().setDisable(true);

            addOtherProperty.setText("Update another property");
        } else {
            setTitle(Localizer.translate("Create Topic"));
            descriptionLabel.setText(Localizer.translate("You can create one or more topics, using " +
                    "custom properties if defaults do not suffice." +
                    " Name and partition count are the only mandatory fields."));
            advancedTab.setDisable(true);
            createUpdateBtn.setText(Localizer.translate("Create Topic"));
            createUpdateBtn.setGraphic(AppIcon.TOPIC_CREATE.getGraphicNode());
            name.getField().setEditable(true);
            // The replication factor is cleared here along with the optional settings below, so a
            // new topic form starts with these fields blank.
            replicationFactorSpinner.getField().getValueFactory().setValue(null);

            // set initial values to null
            minInSyncReplicasSpinner.getField().getValueFactory().setValue(null);
            retentionTimeMsSpinner.getField().getValueFactory().setValue(null);
            retentionSizeBytesSpinner.getField().getValueFactory().setValue(null);
            maxMessageSizeBytesSpinner.getField().getValueFactory().setValue(null);
            addOtherProperty.setText("Define another property");
        }

        // The lower bound -1 admits the Kafka value for no size limit, and zero is also allowed;
        // the upper bound matches the long spinner.
        retentionSizeBytesSpinner.getField().getEditor().setTextFormatter(
                ControlHelper.createRangeFormatter(-1, Long.MAX_VALUE)
        );
        retentionSizeBytesSpinner.getField().getEditor().textProperty().
                addListener((observable, oldValue, newValue)
                        -> {
                    // tryParse returns null for empty or non-numeric text, which blanks the label
                    // instead of throwing, so the label updates on every keystroke and on every
                    // preset.
                    final Long nr = Longs.tryParse(newValue);
                    if (nr == null) {
                        retentionSizeLbl.setText("");
                    } else {
                        retentionSizeLbl.setText(FileSizeUtil.formatBytes(Long.valueOf(nr), 2));
                    }
                });

        // Retention time must be at least 1 ms, so zero and negative values cannot be typed.
        retentionTimeMsSpinner.getField().getEditor().setTextFormatter(
                ControlHelper.createRangeFormatter(1, Long.MAX_VALUE)
        );

        retentionTimeMsSpinner.getField().getEditor().textProperty().
                addListener((observable, oldValue, newValue)
                        -> {
                    final Long nr = Longs.tryParse(newValue);
                    if (nr == null) {
                        retentionDurationLbl.setText("");
                    } else {
                        retentionDurationLbl.setText(DateUtil.formatDuration(nr));
                    }
                });

        // Capped at Integer.MAX_VALUE because this spinner holds an Integer.
        maxMessageSizeBytesSpinner.getField().getEditor().setTextFormatter(
                ControlHelper.createRangeFormatter(1, Integer.MAX_VALUE)
        );
        maxMessageSizeBytesSpinner.getField().getEditor().textProperty().
                addListener((observable, oldValue, newValue)
                        -> {
                    // Parsed as a Long even though the spinner is an Integer; the formatter above
                    // keeps the text within int range.
                    final Long nr = Longs.tryParse(newValue);
                    if (nr == null) {
                        maxMessageSizeLbl.setText("");
                    } else {
                        maxMessageSizeLbl.setText(FileSizeUtil.formatBytes(Long.valueOf(nr), 2));
                    }
                });
        // Info popovers and validation visuals are set up last, after every control has its
        // bindings and mode-specific state.
        setupInfoPopOvers();
        initValidationVisualization();
    }

    private void setupInfoPopOvers() {
        // A single display setting controls whether the info icons are shown on every field listed
        // below.
        final var infoActive = appContext.getSettings().getDisplaySettings().showFieldInfoProperty();

        minInSyncReplicasSpinner.addShowInfoBoolean(infoActive);
        retentionSizeBytesSpinner.addShowInfoBoolean(infoActive);
        maxMessageSizeBytesSpinner.addShowInfoBoolean(infoActive);
        propertiesHeader.addShowInfoBoolean(infoActive);
        otherPropertiesHeader.addShowInfoBoolean(infoActive);
        retentionTimeMsSpinner.addShowInfoBoolean(infoActive);
        replicationFactorSpinner.addShowInfoBoolean(infoActive);
        partitionsSpinner.addShowInfoBoolean(infoActive);
        name.addShowInfoBoolean(infoActive);
        cleanupPolicy.addShowInfoBoolean(infoActive);
        partitionsUpdateSpinner.addShowInfoBoolean(infoActive);
        replicationFactorUpdateSpinner.addShowInfoBoolean(infoActive);

        // Each popover text is built as "key: description Default is usually: default", taken from
        // TopicConfigKey.
        minInSyncReplicasSpinner
                .setTextContentForInfoPopOver(TopicConfigKey.MIN_INSYNC_REPLICAS.getKey() +
                        ": " + TopicConfigKey.MIN_INSYNC_REPLICAS.getDescription() +
                        " Default is usually: " + TopicConfigKey.MIN_INSYNC_REPLICAS.getDefaultValue());
        retentionTimeMsSpinner
                .setTextContentForInfoPopOver(TopicConfigKey.RETENTION_MS.getKey() +
                        ": " + TopicConfigKey.RETENTION_MS.getDescription() +
                        " Default is usually: " + TopicConfigKey.RETENTION_MS.getDefaultValue()
                );
        retentionSizeBytesSpinner
                .setTextContentForInfoPopOver(TopicConfigKey.RETENTION_BYTES.getKey() +
                        ": " + TopicConfigKey.RETENTION_BYTES.getDescription() +
                        " Default is usually: " + TopicConfigKey.RETENTION_BYTES.getDefaultValue()
                );
        maxMessageSizeBytesSpinner
                .setTextContentForInfoPopOver(TopicConfigKey.MAX_MESSAGE_BYTES.getKey() +
                        ": " + TopicConfigKey.MAX_MESSAGE_BYTES.getDescription() +
                        " Default is usually: " + TopicConfigKey.MAX_MESSAGE_BYTES.getDefaultValue()
                );

    }

    /**
     * Initialize the visualizer for displaying validation errors. Needs to run on UI thread.
     */
    private void initValidationVisualization() {
        validationVisualizer.setDecoration(new ValidationDecoration());
        // Queued with runLater so it runs on the FX thread after initialize returns; only the name
        // and partition fields get error decorations.
        Platform.runLater(() -> {
            validationVisualizer.initVisualization(viewModel.getNameValidation(),
                    name.getField());
            validationVisualizer.initVisualization(viewModel.getPartitionsValidation(),
                    partitionsSpinner.getField());
        });
    }

    @FXML
    private void createUpdate() {
        // The dialog pane is passed along with the request; whether a topic is created or updated
        // depends on the mode given to the view model.
        viewModel.createOrUpdate(getDialogPane());
    }

    private static VBox createCleanupPolicyHelp() {
        final Label del = new Label("1. Delete (default): Keeps the log size within bounds by removing older records periodically.");
        final Label compact = new Label("2. Compact: Retains only the latest record for each key.");
        final Label compactDel = new Label("3. Compact,Delete: Ensures both that old records are removed and that the latest " +
                "state for each key is maintained.");
        // The 4-pixel spacing separates the intro line and the three policy descriptions.
        var vbox = new VBox(4D);
        vbox.getChildren().addAll(
                new Label("The cleanup.policy property accepts:"),
                del,
                compact,
                compactDel
        );
        return vbox;
    }

    public void twelveHours() {
        // 12 hours becomes 43,200,000 ms in the retention spinner, and its listener then shows the
        // formatted duration.
        setRetentionTime(Duration.ofHours(12));
    }


    public void oneDay() {
        setRetentionTime(Duration.ofDays(1));
    }

    public void twoDays() {
        setRetentionTime(Duration.ofDays(2));
    }


    public void sevenDays() {
        setRetentionTime(Duration.ofDays(7));
    }

    public void fourWeeks() {
        // 28 days comes to 2,419,200,000 ms, well within the long spinner's range.
        setRetentionTime(Duration.ofDays(28));
    }

    private void setRetentionTime(final Duration duration) {
        // Setting the value factory updates the spinner's editor text, which fires the listener
        // that refreshes retentionDurationLbl.
        retentionTimeMsSpinner.getField().getValueFactory().setValue(duration.toMillis());
    }

    private void setRetentionBytes(final long bytes) {
        retentionSizeBytesSpinner.getField().getValueFactory().setValue(bytes);
    }

    private void setMaxMessageBytes(final long bytes) {
        // The long is narrowed to int, so callers must pass values up to Integer.MAX_VALUE; every
        // preset here is 50 MiB or less, so each cast is exact.
        maxMessageSizeBytesSpinner.getField().getValueFactory().setValue((int) bytes);
    }

    public void twoWeeks() {
        // Two weeks is 14 days, which is 1,209,600,000 ms.
        setRetentionTime(Duration.ofDays(7 * 2));
    }

    public void eightWeeks() {
        setRetentionTime(Duration.ofDays(7 * 8));
    }

    public void addOtherProperty() {
        // The row count is read before anything is added, so the new controls go into the first
        // free row at the bottom of the grid.
        final int addRowIdx = createUpdateTopicOtherProperties.getRowCount();
        SearchableComboBox<ConfigEntry> listField;
        listField = new SearchableComboBox<>();
        listField.setConverter(new StringConverter<ConfigEntry>() {
            @Override
            public ConfigEntry fromString(final String string
            ) {
                // A typed key becomes an entry with no default or description, so custom keys that
                // are not in the list can still be entered.
                return new ConfigEntry(string, null, null);
            }

            @Override
            public String toString(final ConfigEntry object
            ) {
                if (object != null) {
                    return object.key();
                }
                return "";
            }
        });
        // These keys are left out of the dropdown because the dialog already has dedicated
        // controls for them.
        final Set<TopicConfigKey> skipKeys = new HashSet<>();
        skipKeys.add(TopicConfigKey.MIN_INSYNC_REPLICAS);
        skipKeys.add(TopicConfigKey.CLEANUP_POLICY);
        skipKeys.add(TopicConfigKey.MAX_MESSAGE_BYTES);
        skipKeys.add(TopicConfigKey.RETENTION_BYTES);
        skipKeys.add(TopicConfigKey.RETENTION_MS);

        final List<ConfigEntry> data = Arrays.stream(TopicConfigKey.values()).filter(k -> !skipKeys.contains(k))
                .toList().stream()
                .map(k -> new ConfigEntry(k.getKey(), k.getDefaultValue(), k.getDescription())).toList();
        listField.getItems().addAll(data);
        final InfoCustomTextField propValueField;
        // The entry holds the live selection and text properties rather than copies, so the view
        // model reads whatever is selected and typed at the time it acts.
        final OtherPropertyEntry propEntry = new OtherPropertyEntry(listField.getSelectionModel().selectedItemProperty(),
                (propValueField = new InfoCustomTextField(true)).getField().textProperty());
        otherProperties.add(propEntry);

        // Choosing a key fills the value field with its default and points the info popover at
        // that key; clearing the selection leaves both as they were.
        listField.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                propValueField.setText(newValue.defaultValue());

                propValueField.setTextContentForInfoPopOver(newValue.description() +
                        " Default is usually: " + newValue.defaultValue());
            }
        });
        final Hyperlink removeHyperlink;
        (removeHyperlink = new Hyperlink("remove")).setOnAction(event -> {
            // The row is looked up when the link is clicked, not captured at creation, because
            // removing an earlier row shifts later ones up.
            final int row = GridPane.getRowIndex(listField);
            GridRows.removeRowAndShift(createUpdateTopicOtherProperties, row);
            // Removing the entry here also removes it from the view model through the content
            // binding.
            otherProperties.remove(propEntry);

        });
        // Column 0 holds the key picker, column 1 the value and column 2 the remove link, all in
        // the same new row.
        GridPane.setConstraints(listField, 0, addRowIdx);
        GridPane.setConstraints(propValueField, 1, addRowIdx);
        GridPane.setConstraints(removeHyperlink, 2, addRowIdx);
        createUpdateTopicOtherProperties.getChildren().addAll(listField,
                propValueField, removeHyperlink);
    }

    public void oneTwoEightMb() {
        // 128 × 1024 × 1024 = 134,217,728 bytes.
        setRetentionBytes(134217728L);
    }

    public void fiveTwelveMb() {
        // 512 × 1024 × 1024 = 536,870,912 bytes.
        setRetentionBytes(536870912L);
    }

    public void oneGb() {
        // The byte count comes from FileSizeUtil, so its unit base is whatever that helper uses.
        setRetentionBytes(FileSizeUtil.gigabytesToBytes(1));
    }

    public void fiveGb() {
        setRetentionBytes(FileSizeUtil.gigabytesToBytes(5));
    }

    public void tenGb() {
        setRetentionBytes(FileSizeUtil.gigabytesToBytes(10));
    }

    public void twentyGb() {
        setRetentionBytes(FileSizeUtil.gigabytesToBytes(20));
    }

    public void fiftyGb() {
        setRetentionBytes(FileSizeUtil.gigabytesToBytes(50));
    }

    public void oneHundredGb() {
        setRetentionBytes(FileSizeUtil.gigabytesToBytes(100));
    }

    public void oneTwoEightKbMaxSize() {
        // 128 × 1024 = 131,072 bytes.
        setMaxMessageBytes(131072L);
    }

    public void oneMbMaxSize() {
        // 1024 × 1024 = 1,048,576 bytes; the 5, 10 and 50 presets below are multiples of this
        // value.
        setMaxMessageBytes(1048576L);
    }

    public void fiveMbMaxSize() {
        setMaxMessageBytes(5242880L);
    }

    public void tenMbMaxSize() {
        setMaxMessageBytes(10485760L);
    }

    public void fiftyMbMaxSize() {
        setMaxMessageBytes(52428800L);
    }

    public void updatePartitions() {
        // Sends the value currently in the update spinner, not the view model's partitions
        // property, which stays bound to the disabled create spinner.
        viewModel.updatePartitions(getDialogPane(), partitionsUpdateSpinner.getField().getValue());
    }

    public void updateReplicationFactor() {
        // As with partitions, only the update spinner's current value is passed to the view model.
        viewModel.updateReplicationFactor(getDialogPane(), replicationFactorUpdateSpinner.getField().getValue());
    }
}
