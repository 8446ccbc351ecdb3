/*
 * Builds the Kafka preferences tab: it loads the FXML layout, creates a KafkaPreferencesModel and
 * binds every spinner and check box both ways to that model's properties. Each timeout spinner has
 * a text formatter that limits its range. A label next to the spinner shows the typed number of
 * milliseconds as a formatted duration. Validation decorations from the model's statuses are
 * attached later through Platform.runLater. Hyperlink handlers read a preset millisecond value
 * from the clicked link and put it into the matching spinner, which flows through the binding into
 * the model and its validators.
 */
package com.brabevex.kafkio.gui.preferences.kafka;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoCheckBoxField;
import com.brabevex.common.javafx.gui.controls.InfoIntegerSpinner;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.DateUtil;
import com.brabevex.kafkio.gui.preferences.AbstractPreferenceTabView;
import com.brabevex.kafkio.gui.preferences.PreferenceTab;
import com.google.common.primitives.Longs;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class KafkaTabView extends AbstractPreferenceTabView<KafkaPreferencesModel> implements PreferenceTab {

    /**
     * Each timeout has an integer spinner plus a label that shows the spinner's text as a
     * duration.
     */
    @FXML
    private InfoCheckBoxField avroShowNullsCheckBox;

    @FXML
    private InfoCheckBoxField avroShowFullyQualifiedNamesCheckBox;

    @FXML
    private InfoIntegerSpinner kafkaRequestTimeoutMsSpinner;

    @FXML
    private Label kafkaRequestTimeoutLbl;

    @FXML
    private InfoIntegerSpinner kafkaApiTimeoutMsSpinner;

    @FXML
    private Label kafkaApiTimeoutLbl;

    @FXML
    private InfoIntegerSpinner schemaRegConnectTimeoutMsSpinner;

    @FXML
    private Label schemaRegConnectTimeoutLbl;

    @FXML
    private InfoIntegerSpinner schemaRegReadTimeoutMsSpinner;

    @FXML
    private Label schemaRegReadTimeoutLbl;

    @FXML
    private Label ksqlDbReadTimeoutLbl;

    @FXML
    private InfoIntegerSpinner ksqlDbReadTimeoutMsSpinner;

    @FXML
    private Label ksqlDbConnectTimeoutLbl;

    @FXML
    private InfoIntegerSpinner ksqlDbConnectTimeoutMsSpinner;

    @FXML
    private Label kafkaConnectReadTimeoutLbl;

    @FXML
    private InfoIntegerSpinner kafkaConnectReadTimeoutMsSpinner;

    @FXML
    private Label kafkaConnectConnectTimeoutLbl;

    @FXML
    private InfoIntegerSpinner kafkaConnectConnectTimeoutMsSpinner;

    /**
     * One visualizer draws the validation decorations for all eight spinners.
     */
    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

    @FXML
    private HBox kafkaRequestTimeoutLinks;

    public KafkaTabView() {
        //Afterburner magic
        ViewLoader.view(this).root(this).load();
    }

    @Override
    public String getTabName() {
        return Localizer.translate("Kafka");
    }

    /**
     * dialogService and settingsStore come from the base view class. model must be set here before
     * any binding below uses its properties.
     */
    @FXML
    private void initialize() {
        //user data context
        model = new KafkaPreferencesModel(dialogService, settingsStore);

        //setup controls with values
        kafkaRequestTimeoutMsSpinner.withContentForInfoPopOver("How long to wait for a connection to be setup");
        // The binding is two-way, so model.setValues fills the spinner, and a spinner change
        // reaches the model and re-runs its validator.
        kafkaRequestTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getRequestTimeoutMs());
        //limit 1 millisecond to 5 minutes
        kafkaRequestTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 300000));
        //react to changes in text
        kafkaRequestTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, kafkaRequestTimeoutLbl));

        // The API timeout allows up to 30 minutes, six times the request timeout's cap. A value
        // above the request timeout still passes only if the model's pair check agrees.
        kafkaApiTimeoutMsSpinner.withContentForInfoPopOver("How long to wait for an API response (given previously successful connection)");
        kafkaApiTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getApiTimeoutMs());
        //limit 1 millisecond to 30 minutes
        kafkaApiTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 1800000));
        //react to changes in text
        kafkaApiTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, kafkaApiTimeoutLbl));

        // The Schema Registry connect spinner gets the same bind, range and label wiring as the
        // request timeout.
        schemaRegConnectTimeoutMsSpinner.withContentForInfoPopOver("Standard HTTP connect timeout");
        schemaRegConnectTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getSchemaRegConnectTimeoutMs());
        //limit 1 millisecond to 5 minutes
        schemaRegConnectTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 300000));
        //react to changes in text
        schemaRegConnectTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, schemaRegConnectTimeoutLbl));

        // The Schema Registry read spinner gets the same wiring, with the 30-minute read cap.
        schemaRegReadTimeoutMsSpinner.withContentForInfoPopOver("Standard HTTP read timeout");
        schemaRegReadTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getSchemaRegReadTimeoutMs());
        //limit 1 millisecond to 30 minutes
        schemaRegReadTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 1800000));
        //react to changes in text
        schemaRegReadTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, schemaRegReadTimeoutLbl));

        // The Avro flags are plain check boxes bound two-way to the model, with no range or label.
        avroShowFullyQualifiedNamesCheckBox.selectedProperty().bindBidirectional(model.getAvroShowFullyQualifiedNames());
        avroShowNullsCheckBox.selectedProperty().bindBidirectional(model.getAvroShowNulls());

        // The Kafka Connect and ksqlDB spinners use the same wiring. Their connect timeouts are
        // capped at 300000 ms (5 minutes) and their read timeouts at 1800000 ms (30 minutes), as
        // above.
        kafkaConnectConnectTimeoutMsSpinner.withContentForInfoPopOver("Standard HTTP connect timeout");
        kafkaConnectConnectTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getKafkaConnectConnectTimeoutMs());
        kafkaConnectConnectTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 300000));
        kafkaConnectConnectTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, kafkaConnectConnectTimeoutLbl));

        kafkaConnectReadTimeoutMsSpinner.withContentForInfoPopOver("Standard HTTP read timeout");
        kafkaConnectReadTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getKafkaConnectReadTimeoutMs());
        kafkaConnectReadTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 1800000));
        kafkaConnectReadTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, kafkaConnectReadTimeoutLbl));

        ksqlDbConnectTimeoutMsSpinner.withContentForInfoPopOver("Standard HTTP connect timeout");
        ksqlDbConnectTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getKsqlDbConnectTimeoutMs());
        ksqlDbConnectTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 300000));
        ksqlDbConnectTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, ksqlDbConnectTimeoutLbl));

        ksqlDbReadTimeoutMsSpinner.withContentForInfoPopOver("Timeout enforced for only certain ksqlDB operations");
        ksqlDbReadTimeoutMsSpinner.getField().getValueFactory().valueProperty().bindBidirectional(model.getKsqlDbReadTimeoutMs());
        ksqlDbReadTimeoutMsSpinner.getField().getEditor().setTextFormatter(ControlHelper.createRangeFormatter(1, 1800000));
        ksqlDbReadTimeoutMsSpinner.getField().getEditor().textProperty().subscribe(text -> updateLabel(text, ksqlDbReadTimeoutLbl));

        //replace default validation decoration
        visualizer.setDecoration(new ValidationDecoration());
        //initialize controls decorations later on the FX thread
        Platform.runLater(() -> {
            // Each spinner field is paired with the status of its own validator, so an error shows
            // on the control whose value broke the rule.
            visualizer.initVisualization(model.requestTimeoutStatus(), kafkaRequestTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.apiTimeoutStatus(), kafkaApiTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.schemaRegConnectStatus(), schemaRegConnectTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.schemaRegReadStatus(), schemaRegReadTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.kafkaConnectConnectStatus(), kafkaConnectConnectTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.kafkaConnectReadStatus(), kafkaConnectReadTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.ksqlDbConnectStatus(), ksqlDbConnectTimeoutMsSpinner.getField());
            visualizer.initVisualization(model.ksqlDbReadStatus(), ksqlDbReadTimeoutMsSpinner.getField());
        });
    }

    /**
     * Longs.tryParse returns null for empty or non-numeric text, so the label is cleared instead
     * of throwing. The subscribe calls also run this once with the editor's starting text.
     */
    private void updateLabel(String text, Label label) {
        Long milliseconds = Longs.tryParse(text);
        if (milliseconds == null) {
            label.setText("");
            return;
        }
        label.setText(DateUtil.formatDuration(milliseconds));
    }

    /**
     * Each link handler follows the same pattern: read the link's preset milliseconds and put them
     * into one spinner.
     */
    @FXML
    private void kafkaRequestTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(kafkaRequestTimeoutMsSpinner, ms);
    }

    @FXML
    private void kafkaApiTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(kafkaApiTimeoutMsSpinner, ms);
    }

    @FXML
    private void schemaRegConnectTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(schemaRegConnectTimeoutMsSpinner, ms);
    }

    @FXML
    private void schemaRegReadTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(schemaRegReadTimeoutMsSpinner, ms);
    }

    @FXML
    private void kafkaConnectConnectTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(kafkaConnectConnectTimeoutMsSpinner, ms);
    }

    @FXML
    private void kafkaConnectReadTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(kafkaConnectReadTimeoutMsSpinner, ms);
    }

    @FXML
    private void ksqlDbConnectTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(ksqlDbConnectTimeoutMsSpinner, ms);
    }

    @FXML
    private void ksqlDbReadTimeout(ActionEvent event) {
        int ms = readMsFromEvent(event);
        setSpinnerValue(ksqlDbReadTimeoutMsSpinner, ms);
    }

    /**
     * Setting the value through the value factory updates the bound model property, so the model's
     * validator runs just as it does after a manual edit.
     */
    private void setSpinnerValue(InfoIntegerSpinner spinner, int value) {
        spinner.getField().getValueFactory().setValue(value);
    }

    /**
     * The event source must be a Hyperlink whose properties map holds an "ms" entry. Its string
     * form is parsed as an int, so a missing or non-numeric entry throws NumberFormatException.
     */
    private int readMsFromEvent(ActionEvent event) {
        return Integer.parseInt(String.valueOf(((Hyperlink) event.getSource()).getProperties().get("ms")));
    }
}
