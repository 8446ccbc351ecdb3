/*
 * Builds a modal dialog pane for editing one broker configuration entry. The constructor stores
 * the broker id and context, then initView lays out a header, a name/value form and the Update and
 * Clear buttons. Each button asks for confirmation through the dialog service. On Yes, it hands
 * the broker id and the current text of both fields to EditBrokerSettingViewModel, which runs the
 * change. Both form fields are created during construction, so the button handlers can rely on
 * them being set.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.settings;

import atlantafx.base.controls.Spacer;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.controls.InfoButton;
import com.brabevex.common.javafx.gui.controls.InfoCustomTextField;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import com.brabevex.kafkio.gui.util.ClusterAwareCtStageBorderPane;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.layout.GridRows;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

public class EditBrokerSettingView extends ClusterAwareCtStageBorderPane {

	/**
	 * Lombok generates fluent accessors here: owner() returns the node, and owner(node) sets it
	 * and returns this view so calls can be chained.
	 */
	@Getter
	@Setter
	@Accessors(fluent = true, chain = true)
	Node owner;

	/**
	 * Created in initView, so it is null only while the constructor is still running before that
	 * call.
	 */
	@Getter
	private EditBrokerSettingViewModel viewModel;

	private GridRows form;
	private InfoCustomTextField nameField;
	private InfoCustomTextField valueField;
	/**
	 * Stored as an Integer but passed to view model methods that take int, so a null id would
	 * throw a NullPointerException at unboxing once a button is confirmed.
	 */
	private final Integer brokerId;
	private AppContext appContext;

	public EditBrokerSettingView(AppContext appContext, ClusterContext clusterContext, Integer brokerId,
			BrokerSetting setting) {
		super(clusterContext);
		this.brokerId = brokerId;

		// Runs afterburner injection on this instance; the key -> null function supplies no
		// configured value for any injection key.
		PresenterFactory.discover().injectMembers(this, key -> null);

		setPrefHeight(350);
		setPrefWidth(650);

		// Must be assigned before initView, because initView hands appContext to the view model
		// constructor, which rejects null.
		this.appContext = appContext;

		// Only the setting's name and value are read; the rest of the BrokerSetting object is not
		// kept.
		initView(setting.getName(), setting.getValue());

	}

	private void initView(String name, String value) {
		viewModel = new EditBrokerSettingViewModel(appContext, clusterContext);

		addMessage(IconSet.EDIT.getGraphicNode(), "You can attempt to update the broker's configuration here.");
		// The main grid wraps the content grid created with a gap of 20, and rows are appended top
		// to bottom in the order addRow is called.
		final GridRows mainGrid = new GridRows(addContentGrid(20d));

		// getTitle returns a new property on each call, so the header shows the fixed text "Broker
		// Setting Update".
		final Label header = new Label(getTitle().get());
		// A span of 3 lets the header stretch across the columns used by the form row below it.
		GridPane.setColumnSpan(header, 3);
		header.getStyleClass().add("section-header");
		mainGrid.addRow(header);

		buildForm(mainGrid, name, value);

		final VBox vbox = getContentVbox();

		final Button updateSettingBtn = new Button("Update Setting");
		updateSettingBtn.setId("updateBtn");
		updateSettingBtn.setOnAction(evt -> updateSetting());
		updateSettingBtn.setGraphic(IconSet.EDIT.getGraphicNode());

		final InfoButton clearSettingBtn = new InfoButton("Clear Setting");
		clearSettingBtn.setTextContentForInfoPopOver("Kafka will apply a default if cleared.");
		clearSettingBtn.setId("clearBtn");
		clearSettingBtn.setOnAction(evt -> clearSetting());

		final HBox topicButtonBar = new HBox(5d);
		topicButtonBar.setAlignment(Pos.CENTER_RIGHT);
		topicButtonBar.getChildren().addAll(updateSettingBtn, clearSettingBtn);

		// The vertical spacer takes the free height, which pushes the button bar to the bottom of
		// the content box.
		vbox.getChildren().add(new Spacer(Orientation.VERTICAL));
		vbox.getChildren().add(topicButtonBar);
	}

	private void buildForm(GridRows mainGrid, String name, String value) {
		final VBox vbox = new VBox();
		final LabelAndNote labeledNote = new LabelAndNote("Setting", "The setting's name/value");

		// Kept in a field; createSettingGrid also fills nameField and valueField as a side effect.
		form = createSettingGrid(name, value);

		final GridRows buttons;
		buttons = new GridRows(new GridPane());
		buttons.getGrid().setHgap(10.0);
		buttons.getGrid().setVgap(6.0);
		buttons.getGrid().setPadding(new Insets(2, 8, 8, 5d));

		vbox.getChildren().addAll(form.getGrid(), buttons.getGrid());
		// The label and note go in the first cell and the stacked grids in the second.
		mainGrid.addRow(labeledNote, vbox);
	}

	/**
	 * Clearing is confirmed first, and declining leaves the broker unchanged. The value text is
	 * passed along as well, even though the request type is DELETE.
	 */
	private void clearSetting() {
		if (appContext.getDialogService().confirmWithOptions(
				ToolbarButtons.windowOf(EditBrokerSettingView.this),
				Localizer.translate("Clear Broker Setting"),
				Localizer.translate("Are you sure you want to clear this broker setting? Kafka will apply a default if cleared."),
				Localizer.translate("Yes"), Localizer.translate("Cancel"))) {

			// Reads the name as currently typed rather than the original setting's name, so an
			// edited name targets that other key.
			viewModel.deleteSetting(this, brokerId, nameField.getText(), valueField.getText());

		}
	}

	/**
	 * Follows the same confirmation flow as clearSetting, but the request type is UPDATE.
	 */
	private void updateSetting() {
		if (appContext.getDialogService().confirmWithOptions(
				ToolbarButtons.windowOf(EditBrokerSettingView.this),
				Localizer.translate("Update Broker Setting"),
				Localizer.translate("Are you sure you want to update this broker setting?"),
				Localizer.translate("Yes"), Localizer.translate("Cancel"))) {

			viewModel.updateSetting(this, brokerId, nameField.getText(), valueField.getText());

		}
	}
	
	/**
	 * Builds a two-column grid in which the first column takes 60% of the width and the second
	 * gets what remains. Row one holds the bold labels and row two the text fields.
	 */
	private GridRows createSettingGrid(String name, String value) {

		final GridPane inputGrid = new GridPane();
		inputGrid.setHgap(10d);
	    inputGrid.setVgap(6.0);
	    inputGrid.setPadding(new Insets(0.0d, 5.0, 5.0, 0.0));
		
	    final ColumnConstraints column1 = new ColumnConstraints();
        column1.setHalignment(HPos.LEFT);
        column1.setPercentWidth(60.0);
        
        final ColumnConstraints column2 = new ColumnConstraints();
        column2.setHalignment(HPos.LEFT);
        
        inputGrid.getColumnConstraints().addAll(column1, column2);
	    
		final Label nameLabel = new Label("Name");
		nameLabel.getStyleClass().add("bold");
		
		final Label valueLabel = new Label("Value");
		valueLabel.getStyleClass().add("bold");
		
		final GridRows form;
		form = new GridRows(inputGrid);
		form.addRow(nameLabel, valueLabel);
		addInputFields(form, name, value);
		return form;
	}

	/**
	 * Assigns both field references used by the button handlers. It is reached from the
	 * constructor, so the fields exist before either button can fire.
	 */
	private void addInputFields(GridRows form, String name, String value) {

		nameField = new InfoCustomTextField(true);
		nameField.setTextContentForInfoPopOver("The setting name/key, i.e. \"min.insync.replicas\"");
		nameField.setPromptText(Localizer.translate("Name"));
		nameField.setText(name);
		
		valueField = new InfoCustomTextField(true);
		valueField.setText(value);
		valueField.setPromptText(Localizer.translate("Value"));
		
		form.addRow(nameField, valueField);
	}
	
	@Override
	public StringProperty getTitle() {
		return new SimpleStringProperty("Broker Setting Update");
	}

	@Override
	public Modality getModality() {
		return Modality.WINDOW_MODAL;
	}

	@Override
	public StageStyle getStageStyle() {
		return StageStyle.EXTENDED;
	}
}
