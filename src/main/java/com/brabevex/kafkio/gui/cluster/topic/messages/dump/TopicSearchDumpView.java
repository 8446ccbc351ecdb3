/*
 * Runs the dialog that dumps a topic's messages to a file. The constructor stores its contexts and
 * loads the FXML. The FXML's initialize then builds a DumpViewModel from those contexts. It binds
 * the file path, delimiter, newline option and every column checkbox both ways to that model's
 * properties. Both start buttons stay disabled while the model's validation status is invalid.
 * Listeners on the column checkboxes keep at least one of timestamp, key and value selected. The
 * start handlers either run the dump with progress inside the dialog, or start it and close the
 * dialog.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.dump;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.FileChooserTextField;
import com.brabevex.common.javafx.gui.controls.InfoButton;
import com.brabevex.common.javafx.gui.controls.InfoCheckBoxField;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.gui.util.BaseDialog;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import lombok.Getter;

public class TopicSearchDumpView extends BaseDialog<Void> {

	private final AppContext app;
	private final ClusterContext cluster;
	private final DumpSettings topic;
	private final ConsumerClient kafkaClient;

	@FXML
	private Label descriptionLabel;
	@FXML
	private FileChooserTextField dumpFileLocationChooser;
	@FXML
	private InfoButton startDumpBtn;
	@FXML
	private InfoButton startInBackgroundBtn;

	@Getter
	private DumpViewModel viewModel;
	@FXML
	private CheckBox timestampChkBox;
	@FXML
	private CheckBox keyChkBox;
	@FXML
	private CheckBox valueChkBox;
	@FXML
	private InfoCheckBoxField removeNewlinesChkBox;
	@FXML
	private InfoTextField delimiterTxtField;
	@FXML
	private Label topicLbl;
	@FXML
	private CheckBox timestampTypeChkBox;
	@FXML
	private CheckBox timestampMillisChkBox;
	@FXML
	private CheckBox offsetChkBox;
	@FXML
	private CheckBox partitionChkBox;
	@FXML
	private InfoCheckBoxField columnHeadersChkBox;
	@FXML
	private CheckBox valueSchemaIdChkBox;
	@FXML
	private CheckBox keySchemaIdChkBox;
	@FXML
	private CheckBox headersChkBox;

	public TopicSearchDumpView(AppContext app, ClusterContext cluster, DumpSettings topic, ConsumerClient kafkaClient) {
		this.app = app;
		this.cluster = cluster;
		this.topic = topic;
		this.kafkaClient = kafkaClient;
		// The four fields are assigned before this load because initialize, which runs during the
		// load, reads them to build the view model. The loaded pane is then set as this dialog's
		// pane.
		ViewLoader.view(this).load().setAsDialogPane(this);
	}

	@FXML
	private void initialize() {
		this.viewModel = new DumpViewModel(app, cluster, topic, kafkaClient);

		this.setTitle(Localizer.translate("Topic File Dump"));
		descriptionLabel.setGraphic(IconLoader.AppIcon.TOPIC_DUMP_TO_FILE.getGraphicNode());

		// Bind path
		dumpFileLocationChooser.filePathProperty().bindBidirectional(viewModel.getPath());
		dumpFileLocationChooser.validateFilePathCorrectWithMessage(false, true);

		// Bind columns
		delimiterTxtField.textProperty().bindBidirectional(viewModel.getSeparator());
		timestampChkBox.selectedProperty().bindBidirectional(viewModel.getIsoTimestamp());
		keyChkBox.selectedProperty().bindBidirectional(viewModel.getKey());
		valueChkBox.selectedProperty().bindBidirectional(viewModel.getValue());
		keySchemaIdChkBox.selectedProperty().bindBidirectional(viewModel.getKeySchemaId());
		valueSchemaIdChkBox.selectedProperty().bindBidirectional(viewModel.getValueSchemaId());
		timestampTypeChkBox.selectedProperty().bindBidirectional(viewModel.getTimestampType());
		timestampMillisChkBox.selectedProperty().bindBidirectional(viewModel.getTimestampMillis());
		offsetChkBox.selectedProperty().bindBidirectional(viewModel.getOffset());
		partitionChkBox.selectedProperty().bindBidirectional(viewModel.getPartition());
		columnHeadersChkBox.selectedProperty().bindBidirectional(viewModel.getIncludeHeader());
		headersChkBox.selectedProperty().bindBidirectional(viewModel.getHeaders());

		// Each listener acts only on an untick, and only when timestamp, key and value are then
		// all clear; it re-ticks value so the dump never lacks all three. Example: with only key
		// ticked, unticking key leaves a count of 0, so value gets ticked. The other column
		// checkboxes run the same check even though they are not counted, so an all-clear state
		// that comes from the model is corrected on their next untick.
		this.timestampChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});
		this.keyChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});
		// Unticking value falls back to ticking key instead, since re-ticking value would undo the
		// user's own change.
		this.valueChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				keyChkBox.setSelected(true);
			}
		});

		this.timestampTypeChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});

		this.timestampMillisChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});

		this.partitionChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});

		this.offsetChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});

		this.keySchemaIdChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});

		this.valueSchemaIdChkBox.selectedProperty().addListener((value, oldValue, newValue) -> {
			if (!newValue && findDefaultButton()) {
				valueChkBox.setSelected(true);
			}
		});

		// Bind newlines
		removeNewlinesChkBox.selectedProperty().bindBidirectional(viewModel.getEscapeValues());

		startDumpBtn.disableProperty().bind(viewModel.getValidationStatus().validProperty().not());
		startInBackgroundBtn.disableProperty().bind(viewModel.getValidationStatus().validProperty().not());

		topicLbl.setText(topic.getTopicName());
		// The path chooser's validators are handed to the model, whose validation status drives
		// the button bindings above.
		viewModel.addValidators(dumpFileLocationChooser.getValidators());
	}

	// True when none of timestamp, key and value is selected
	private boolean findDefaultButton() {
		int count = 0;
		if (timestampChkBox.isSelected()) {
			count++;
		}
		if (keyChkBox.isSelected()) {
			count++;
		}
		if (valueChkBox.isSelected()) {
			count++;
		}
		if (count == 0) {
			return true;
		}
		return false;
	}

	@FXML
	private void setDumpFileLocation() {
		viewModel.chooseSaveLocation();
	}

	@FXML
	private void startDump() {
		// Runs the dump in the foreground with progress shown over this dialog's pane; the dialog
		// is not closed here.
		viewModel.dumpWithProgress(getDialogPane());
	}

	@FXML
	private void startDumpBackground() {
		viewModel.startDump();
		// The dump is started before the dialog closes, so it carries on in the view model after
		// the dialog is gone.
		close();
	}

}
