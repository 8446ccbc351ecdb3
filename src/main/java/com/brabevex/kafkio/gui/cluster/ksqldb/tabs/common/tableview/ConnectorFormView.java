/*
 * Builds a dialog that creates a ksqlDB connector through ConnectorFormViewModel. Name, type and
 * auto-start are bound both ways to the view model, while the configuration text flows one way
 * from the JSON editor into the view model. The Create button stays disabled while the view
 * model's validation reports invalid input. Pressing it calls viewModel.save with the owner
 * region.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.JSONCodeArea;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.util.BaseDialog;
import com.brabevex.kafkio.logic.kafka.client.ConnectorType;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Form to create a ksqlDB connector: name, source or sink, and its configuration as a JSON object.
 */
public class ConnectorFormView extends BaseDialog<Void> {

    /**
     * This is the initial text of the JSON editor: a sample configuration for a file-source
     * connector that the user can edit.
     */
    private static final String EXAMPLE = """
            {
              "connector.class": "org.apache.kafka.connect.file.FileStreamSourceConnector",
              "file": "/tmp/input.txt",
              "topic": "file_lines"
            }""";

    /**
     * The create request runs with the owner masked, once the form has closed.
     */
    public ConnectorFormView(ConnectorFormViewModel viewModel, Region owner) {
        setTitle(Localizer.translate("Create Connector"));

        TextField name = new TextField();
        name.setId("connectorName");
        // The binding is two-way, so a name already in the view model appears in the field when
        // the dialog opens.
        name.textProperty().bindBidirectional(viewModel.getConnectorName());

        ComboBox<ConnectorType> type = new ComboBox<>();
        type.setId("connectorType");
        // Every ConnectorType constant is offered, in declaration order.
        type.getItems().setAll(ConnectorType.values());
        type.valueProperty().bindBidirectional(viewModel.getClientType());

        CheckBox autoStart = new CheckBox(Localizer.translate("Auto start"));
        autoStart.selectedProperty().bindBidirectional(viewModel.getAutoStart());

        GridPane grid = new GridPane(8, 8);
        grid.addRow(0, new Label(Localizer.translate("Name")), name);
        grid.addRow(1, new Label(Localizer.translate("Type")), type);
        // The checkbox sits in column 1 under the input fields and has no label in column 0.
        grid.add(autoStart, 1, 2);
        // Only the name field grows sideways; the type box keeps its own width.
        GridPane.setHgrow(name, Priority.ALWAYS);

        BorderPane configPane = new BorderPane();
        configPane.getStyleClass().add("light-border");
        JSONCodeArea config = CodeAreas.createJsonArea(configPane, EXAMPLE, true);
        // The view model's config text is bound to the editor, so it cannot be set anywhere else
        // while this binding holds.
        viewModel.getConfigText().bind(config.textProperty());
        // The config editor takes all the extra height of the dialog.
        VBox.setVgrow(configPane, Priority.ALWAYS);

        VBox content = new VBox(8, grid, new Label(Localizer.translate("Configuration (JSON)")), configPane);
        content.setPadding(new Insets(10));
        content.setPrefSize(560, 420);
        getDialogPane().setContent(content);

        // The custom button carries OK's button data, so the dialog treats it as its OK button.
        ButtonType create = new ButtonType(Localizer.translate("Create"), ButtonType.OK.getButtonData());
        getDialogPane().getButtonTypes().setAll(create, ButtonType.CANCEL);
        Button createButton = (Button) getDialogPane().lookupButton(create);
        // Disabling is bound to the inverse of validity, so the button re-enables as soon as the
        // form becomes valid.
        createButton.disableProperty().bind(viewModel.formValidationStatus().validProperty().not());
        // An event filter receives the action before the dialog's own handling of the button. It
        // does not consume the event, so the dialog still closes after save has been called.
        createButton.addEventFilter(ActionEvent.ACTION, event -> viewModel.save(owner));
    }
}
