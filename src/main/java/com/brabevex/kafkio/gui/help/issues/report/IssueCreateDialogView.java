/*
 * Builds a non-modal dialog for reporting a bug, feedback, a feature request or another issue, and
 * mirrors its inputs into an IssueReportViewModel that performs the actual submission. The
 * constructor stores the requested type, stack trace and lock flag before loading the FXML,
 * because loading runs initialize, which reads them. initialize wires the combo box, binds the
 * contact and description text into the view model, seeds the text area, and sets up validation so
 * both submit routes stay disabled until the form is valid. Changing the issue type swaps labels,
 * icons, titles and tips, and replaces the text only while it is blank or still an unedited
 * template.
 */
package com.brabevex.kafkio.gui.help.issues.report;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoComboBox;
import com.brabevex.common.javafx.gui.controls.InfoCustomTextField;
import com.brabevex.common.javafx.gui.controls.helpers.ComboBoxHelper;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.DateUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;
import com.dlsc.gemsfx.LimitedTextArea;
import com.dlsc.gemsfx.util.IntegerRange;
import com.google.common.base.Strings;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import jakarta.inject.Inject;

import java.time.Duration;
import java.time.Instant;

import app.buildinfo.BuildInfo;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.stage.Modality;

import lombok.Getter;

public class IssueCreateDialogView extends BaseDialog<Void> {
	private static final String DETAIL_TIP = "Please include as much detail as you can.";
	private static final String LOGS_TIP = "Please view logs to include more detail.";

	/**
	 * Type preselected in the combo box; initialize also uses it to choose the starting text.
	 */
	private final IssueType issueType;
	/**
	 * May be null; for ERROR it is placed after "Stacktrace:" in the report body.
	 */
	private final String stackTrace;
	
	@FXML
	private InfoComboBox<IssueType> issueTypeComboBox;

	@FXML
	private Label descriptionLbl;
	
	@Inject
	private AppContext appContext;
	
	@Getter
	private IssueReportViewModel viewModel;

	private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();	
	
	@FXML
	private InfoCustomTextField nameOrEmailTxtField;

	@FXML
	private LimitedTextArea textArea;
	
	@FXML
	private Button submitBtn;

	@FXML
	private Label issueDescriptionLbl;

	/**
	 * When true the combo box is disabled, so the user cannot switch away from the preselected
	 * type.
	 */
	private boolean issueTypeLocked;
	
	@FXML
	private Hyperlink submitInBrowserLink;
	
	@FXML
	private Label sectionHeader;
	
	
	/**
	 * Opens as an unlocked feature request with no stack trace.
	 */
	@SuppressWarnings("unused")
	public IssueCreateDialogView() {
		this(IssueType.FEATURE_REQUEST, null, false);
		issueTypeLocked = false;
	}

	public IssueCreateDialogView(IssueType issueType, String stackTrace, boolean issueTypeLocked) {
		this.issueType = issueType;
		this.stackTrace = stackTrace;
		this.issueTypeLocked = issueTypeLocked;
		
		// Modality.NONE leaves the rest of the application usable while the dialog is open; the
		// modality has to be set before the dialog is shown.
		initModality(Modality.NONE);
    	// Loading runs initialize, so the three fields above must already be assigned at this
    	// point.
    	ViewLoader.view(this).load().setAsDialogPane(this);
	}

	@FXML
    private void initialize() {
		// initialize reads appContext here, so injection must have happened before the FXML load
		// runs initialize.
		viewModel = new IssueReportViewModel(appContext);
		
		setTitle(Localizer.translate("Submit Feature Request"));
		descriptionLbl.setText(Localizer.translate("Please submit any bug reports, feature requests or feedback. Only the information you provide below will be submitted; no additional data is transmitted."));
		descriptionLbl.setGraphic(IconSet.CREATION.getGraphicNode());
		
		bindIssueType();
		
		// While bound, the view model's contact and description follow every edit and cannot be
		// set from elsewhere.
		viewModel.getContact().bind(nameOrEmailTxtField.textProperty());
		viewModel.getDescription().bind(textArea.textProperty());
		
	    textArea.setWrapText(true);
	    textArea.setPrefHeight(680);
		// The limit is read once from the view model's maxLength, so a later change to maxLength
		// does not reach the text area.
		textArea.setCharacterRangeLimit(new IntegerRange(0, viewModel.getMaxLength().get()));
		textArea.setShowBottom(true);
		textArea.setLengthDisplayMode(LimitedTextArea.LengthDisplayMode.ALWAYS_SHOW);

		// This runs after bindIssueType, so the real stack trace replaces the placeholder body
		// that the ERROR branch builds from BUG_REPORT_TEMPLATE.
		if (IssueType.ERROR == issueType) {
			textArea.setText(buildReportBody(stackTrace));
		}

		if (issueTypeLocked) {
			issueTypeComboBox.setDisable(true);
		}
		else {
			issueTypeComboBox.setDisable(false);
			
			// Only an unlocked feature request without a stack trace gets the template here; a
			// locked dialog keeps whatever text the selection listener left.
			if (Strings.isNullOrEmpty(stackTrace) && IssueType.FEATURE_REQUEST.equals(issueType)) {
				textArea.setText(IssueTemplates.FEATURE_REQUEST_TEMPLATE);
			}
		}

		setupValidation();
		
		// Once submitted turns true the inputs are disabled; nothing here re-enables them if it
		// turns false again.
		viewModel.getSubmitted().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				submitBtn.setText("Submitted");
				
				textArea.setDisable(true);
				issueTypeComboBox.setDisable(true);
				nameOrEmailTxtField.getField().setDisable(true);
			}
		});
    }

	/**
	 * The body is the system info, a blank line, the translated description placeholder, a blank
	 * line, "Stacktrace:", and then the given text.
	 */
	private String buildReportBody(String stackTrace) {
		return buildSystemInfo(appContext.getBuildInfo()) + "\n\n" + Localizer.translate("Description: <enter optional description>") + "\n\nStacktrace:\n" + stackTrace;
	}

	/**
	 * Running time is measured from BuildInfo.startTime to now. The result has three lines:
	 * "KafkIO" with the version, then OS name, version and architecture, then "Running time:" with
	 * DateUtil's formatting; %n emits the platform line separator, while buildReportBody joins its
	 * parts with "\n".
	 */
	private String buildSystemInfo(BuildInfo buildInfo) {
		Duration runningTime = Duration.between(BuildInfo.startTime, Instant.now());
		String formattedRunningTime = DateUtil.formatDuration(runningTime.toMillis());
		return String.format("KafkIO %s%n%s %s %s %nRunning time: %s",
				buildInfo.version,
				BuildInfo.osName, BuildInfo.osVersion, BuildInfo.osArch,
				formattedRunningTime);
	}	
	
	private void setupValidation() {
		visualizer.setDecoration(new ValidationDecoration());
		
		// runLater defers attaching the decoration to the FX thread until after initialize has
		// returned.
		Platform.runLater(() -> visualizer.initVisualization(viewModel.descriptionValidationStatus(), textArea));
		
		// Both submit routes stay disabled while the form is invalid or once submitted is true,
		// which blocks a second submission.
		submitBtn.disableProperty().bind(viewModel.formValidationStatus().validProperty().not().or(viewModel.getSubmitted()));
		submitInBrowserLink.disableProperty().bind(viewModel.formValidationStatus().validProperty().not().or(viewModel.getSubmitted()));
	}

	private void bindIssueType() {
		ComboBoxHelper comboHelper = ComboBoxHelper.of(issueTypeComboBox.getField())
		.setItemsExcept(IssueType.class)
		.addSelectionListener((observable, oldValue, newValue) -> {
			if (IssueType.ERROR.equals(newValue)) {
				descriptionLbl.setGraphic(IconSet.BUG.getGraphicNode());
				issueDescriptionLbl.setText(Localizer.translate("Bug Description"));
				submitBtn.setGraphic(IconSet.BUG.getGraphicNode());
				submitBtn.setText("Submit Bug");
				
				// Text is replaced only while it is blank or an unchanged template, so text the
				// user typed survives a change of type.
				if (IssueTemplates.isBlankOrTemplate(textArea.getText())){
					// The bug template fills the stack-trace slot, which gives system info plus
					// the template until a real trace is set.
					String reportBody = buildReportBody(IssueTemplates.BUG_REPORT_TEMPLATE);
					textArea.setText(reportBody);
				}
				
				textArea.setTips(LOGS_TIP);
				setTitle("Submit Bug");
				sectionHeader.setText("Submit Bug");
			}
			else if (IssueType.FEEDBACK.equals(newValue)) {
				descriptionLbl.setGraphic(IconSet.EMAIL.getGraphicNode());
				issueDescriptionLbl.setText(Localizer.translate("Feedback"));
				submitBtn.setGraphic(IconSet.EMAIL.getGraphicNode());
				submitBtn.setText("Submit Feedback");
				
				if (IssueTemplates.isBlankOrTemplate(textArea.getText())){
					textArea.setText("");
				}
				
				textArea.setTips(DETAIL_TIP);
				setTitle("Submit Feedback");
				sectionHeader.setText("Submit Feedback");
			}
			else if (IssueType.FEATURE_REQUEST.equals(newValue)) {
				descriptionLbl.setGraphic(IconSet.CREATION.getGraphicNode());
				issueDescriptionLbl.setText(Localizer.translate("Feature Request"));
				submitBtn.setGraphic(IconSet.CREATION.getGraphicNode());
				submitBtn.setText("Submit Request");
				
				if (IssueTemplates.isBlankOrTemplate(textArea.getText())){
					textArea.setText(IssueTemplates.FEATURE_REQUEST_TEMPLATE);
				}
				
				textArea.setTips(DETAIL_TIP);
				setTitle("Submit Feature Request");
				sectionHeader.setText("Submit Feature Request");
			}
			else if (IssueType.OTHER.equals(newValue)) {
				issueDescriptionLbl.setText(Localizer.translate("Other"));
				descriptionLbl.setGraphic(IconSet.EMAIL.getGraphicNode());
				submitBtn.setGraphic(IconSet.EMAIL.getGraphicNode());
				submitBtn.setText("Submit Request");
				
				if (IssueTemplates.isBlankOrTemplate(textArea.getText())){
					textArea.setText("");
				}
				
				textArea.setTips(DETAIL_TIP);
				setTitle("Submit Request");
				sectionHeader.setText("Submit Request");
			}
		}).select(issueType);
		
		// Binding after select means the view model's type follows the initial selection and every
		// later combo change.
		viewModel.getIssueType().bind(comboHelper.selectedItemProperty());
	}

	@FXML
	private void submitIssue() {
		viewModel.submitIssue(getDialogPane());
	}
	
	@FXML
	private void submitInBrowser() {
		viewModel.submitViaBrowser(getDialogPane());
	}

	@FXML
	private void viewLogs() {
		viewModel.showLogs((Node) getDialogPane());
	}
}
