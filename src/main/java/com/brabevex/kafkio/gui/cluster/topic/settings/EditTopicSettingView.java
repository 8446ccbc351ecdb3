/*
 * Modal dialog for changing or clearing one configuration entry of a topic. It starts from the
 * selected setting's name and value, shows them in two editable fields, and offers Update and
 * Clear buttons. Each button asks for confirmation, then passes the topic name, the fields'
 * current text and the callback to the view model, which starts the change. The two fields are
 * created during construction and read only when an action is confirmed.
 */
package com.brabevex.kafkio.gui.cluster.topic.settings;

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
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.layout.GridRows;
import ct.topicconfig.TopicSettingCallback;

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

public class EditTopicSettingView extends ClusterAwareCtStageBorderPane {

    private final ClusterContext clusterContext2;
    private final String topicName;
    private final TopicSettingCallback callback;
    private final AppContext context;

    @Getter
    @Setter
    @Accessors(fluent = true, chain = true)
    Node owner;
    @Getter
    private EditTopicSettingViewModel viewModel;
    private GridRows settingForm;
    private InfoCustomTextField nameField;
    private InfoCustomTextField valueField;

    public EditTopicSettingView(AppContext context,
                                ClusterContext clusterContext,
                                String topicName,
                                TopicSetting selectedSetting,
                                TopicSettingCallback callback) {
        // The cluster context goes to the base class and is also kept here, because buildView
        // needs it for the view model.
        super(clusterContext);

        this.topicName = topicName;
        this.callback = callback;
        this.context = context;
        this.clusterContext2 = clusterContext;

        PresenterFactory.discover().injectMembers(this, s -> null);
        this.setPrefHeight(350d);
        this.setPrefWidth(650d);
        // Reads the selected setting's name and value once; later actions use the fields' text,
        // not this setting object.
        buildView(selectedSetting.getName(), selectedSetting.getValue());
    }

    private void buildView(String name, String value) {
        // The view model must exist before any button handler can run, since the handlers only
        // delegate to it.
        viewModel = new EditTopicSettingViewModel(context, this.clusterContext2);
        addMessage(IconSet.EDIT.getGraphicNode(),
                "You can attempt to update the topic's configuration here.");
        GridRows gridRows = new GridRows(this.addContentGrid(20.0));


        Label l;
        // The header reuses the dialog title and spans three grid columns.
        GridPane.setColumnSpan((l = new Label(getTitle().get())), 3);
        l.getStyleClass().add("section-header");
        gridRows.addRow(l);

        buildSettingSection(gridRows, name, value);

        // The buttons go into the dialog's content box below the grid, not into the grid itself.
        VBox vBox = getContentVbox();

        Button updateBtn = new Button("Update Setting");
        updateBtn.setId("updateBtn");
        updateBtn.setOnAction(event -> confirmUpdate());
        updateBtn.setGraphic(IconSet.EDIT.getGraphicNode());


        InfoButton clearBtn = new InfoButton("Clear Setting");
        clearBtn.setTextContentForInfoPopOver("Kafka will apply a default if cleared.");
        clearBtn.setId("clearBtn");
        clearBtn.setOnAction(event -> confirmClear());

        HBox topicButtons = new HBox(5);
        topicButtons.setAlignment(Pos.CENTER_RIGHT);
        topicButtons.getChildren().addAll(updateBtn, clearBtn);

        // The vertical spacer before the button row takes the free height, which pushes the
        // right-aligned buttons to the bottom.
        Spacer s = new Spacer(Orientation.VERTICAL);
        vBox.getChildren().add(s);
        vBox.getChildren().add(topicButtons);

    }

    private void buildSettingSection(GridRows gridRows, String name, String value) {
        VBox vBox = new VBox();

        LabelAndNote l;
        l = new LabelAndNote("Setting", "The setting's name/value");

        // Also creates nameField and valueField as a side effect; both confirm handlers read them.
        this.settingForm = buildSettingForm(name, value);

        GridRows buttonRow = new GridRows(new GridPane());
        buttonRow.getGrid().setHgap(10);
        buttonRow.getGrid().setVgap(6);
        buttonRow.getGrid().setPadding(new Insets(2, 8, 8, 5));



        vBox.getChildren().addAll(settingForm.getGrid(), buttonRow.getGrid());

        gridRows.addPair(l, vBox);
    }

    /**
     * Clear asks for confirmation; only a Yes answer sends a delete change carrying the current
     * name and value text.
     */
    private void confirmClear() {
        boolean question = context.getDialogs()
                .confirm(ToolbarButtons.windowOf(this),
                        Localizer.translate("Clear Topic Setting"),
                        Localizer.translate("Are you sure you want to clear this topic setting? Kafka will apply a default if cleared."),
                        Localizer.translate("Yes"),
                        Localizer.translate("Cancel"));
        if(question) {
            this.viewModel.deleteSetting(
                    this,
                    this.topicName,
                    this.nameField.getText(),
                    this.valueField.getText(), this.callback);
        }
    }

    /**
     * Update also confirms first; any answer other than Yes does nothing here.
     */
    private void confirmUpdate() {
        boolean question = context.getDialogs()
                .confirm(ToolbarButtons.windowOf(this),
                        Localizer.translate("Update Topic Setting"),
                        Localizer.translate("Are you sure you want to update this topic setting?"),
                        Localizer.translate("Yes"),
                        Localizer.translate("Cancel"));
        if(question) {
            // The key is read from the name field, so if the user edited it, the change targets
            // the edited key rather than the one originally selected.
            this.viewModel.updateSetting(this,
                    this.topicName,
                    this.nameField.getText(),
                    this.valueField.getText(), this.callback);
        }
    }

    // Build for basic key/value topic settings
    private GridRows buildSettingForm(String name, String value) {
        // A grid separate from the outer form: the first column is fixed at 60% of the width, and
        // the second has no percentage set.
        GridPane settingGrid = new GridPane();
        settingGrid.setHgap(10);
        settingGrid.setVgap(6);
        settingGrid.setPadding(new Insets(0, 5, 5, 0));


        ColumnConstraints settingsCol1 = new ColumnConstraints();
        settingsCol1.setHalignment(HPos.LEFT);
        settingsCol1.setPercentWidth(60);
        ColumnConstraints settingsCol2 = new ColumnConstraints();
        settingsCol2.setHalignment(HPos.LEFT);
        settingGrid.getColumnConstraints().addAll(settingsCol1, settingsCol2);

        Label keyLabelBold = new Label("Name");
        keyLabelBold.getStyleClass().add("bold");

        Label valueLabel = new Label("Value");
        valueLabel.getStyleClass().add("bold");

        GridRows rows = new GridRows(settingGrid);


        // The header row comes first and the editable fields go on the next row, giving Name and
        // Value above their two text fields.
        rows.addPair(keyLabelBold, valueLabel);
        buildFields(rows, name, value);
        return rows;
    }

    private void buildFields(GridRows grid, String name, String value) {

        // Both fields are stored on the view because the confirm handlers read their text later.
        nameField = new InfoCustomTextField(true);
        nameField.setTextContentForInfoPopOver("The setting name/key, i.e. \"min.insync.replicas\"");
        nameField.setPromptText(Localizer.translate("Name"));
        nameField.setText(name);

        valueField = new InfoCustomTextField(true);
        valueField.setText(value);
        valueField.setPromptText(Localizer.translate("Value"));

        grid.addPair(nameField, valueField);
    }

    @Override
    public StringProperty getTitle() {
        return new SimpleStringProperty("Topic Setting Update");
    }

    @Override
    public Modality getModality() {
        // Window-modal: input to the owner window chain is blocked while the dialog is open, but
        // other application windows stay usable.
        return Modality.WINDOW_MODAL;
    }

    @Override
    public StageStyle getStageStyle() {
        return StageStyle.EXTENDED;
    }
}
