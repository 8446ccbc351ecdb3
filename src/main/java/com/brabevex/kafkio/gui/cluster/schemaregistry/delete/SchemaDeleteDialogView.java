/*
 * Non-modal dialog that asks how to delete a schema subject and returns the choice as
 * DeleteOptions. The constructor sets its fields and then loads the FXML, which runs initialize().
 * That method fills the version dropdown in one of two ways, depending on whether a version was
 * passed in, and installs the result converter. Pressing the save button first asks for
 * confirmation through an event filter, and declining keeps the dialog open. The converter then
 * maps the pressed button, the dropdown and the soft-delete checkbox to a DeleteOptions value.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.delete;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoCheckBoxField;
import com.brabevex.common.javafx.gui.controls.InfoComboBox;
import com.brabevex.common.javafx.gui.controls.codearea.BaseCodeArea;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.JSONCodeArea;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClosableClusterDialog;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.util.Callback;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SchemaDeleteDialogView extends ClosableClusterDialog<DeleteOptions> {
    private final ClusterContext context;

    /**
     * Null means the dialog offers latest or all versions; otherwise the one version, which must
     * parse with Integer.valueOf when saved or a NumberFormatException is thrown.
     */
    private final String version;

    /**
     * These strings are both dropdown items and the values the result converter compares against,
     * so each is defined once and reused in both places.
     */
    private static final String LATEST_VERSION_LABEL = "Latest Version";
    private static final String ALL_VERSIONS_LABEL = "All Versions";
    @FXML
    private Label schemaSubjectLbl;
    private final String subject;
    @FXML
    private Label descriptionLabel;
    @Inject
    private AppContext services;
    @FXML
    private InfoComboBox<String> versionDropdown;
    @FXML
    private ButtonType saveButton;
    @FXML
    private ButtonType cancelButton;
    @FXML
    private InfoCheckBoxField softDeleteCheckbox;

    public SchemaDeleteDialogView(AppContext services, ClusterContext context, String subject, String version) {
        super(context);
        this.context = context;
        this.subject = subject;
        this.services = services;
        this.version = version;

        this.initModality(Modality.NONE);

        // Loading runs initialize(), which reads subject, version and services, so those fields
        // have to be assigned before this call.
        ViewLoader.view(this).load().setAsDialogPane(this);
        Button saveButton = (Button) getDialogPane().lookupButton(this.saveButton);
        // A filter runs before the button's own action handling, so consuming the event here stops
        // the dialog from closing and no result is produced until the user confirms.
        saveButton.addEventFilter(javafx.event.ActionEvent.ACTION, event -> {
            // Ask for confirmation before accepting
            boolean confirmed = services.getDialogs().confirm(
                    ToolbarButtons.windowOf(getDialogPane()),
                    Localizer.translate("Are you sure?"),
                    Localizer.translate("Are you sure?"),
                    Localizer.translate("Yes"),
                    Localizer.translate("No")
            );
            if (!confirmed) {
                event.consume(); // block acceptance
            }
        });
    }

    @FXML
    private void initialize() {
        // With no version the user picks between latest and all; with a version the dropdown holds
        // only that value and is disabled.
        if (version == null) {
            // all/latest
            this.setTitle(Localizer.translate("Delete Schema") + " " + this.subject);

            this.versionDropdown.getField().getItems().add(LATEST_VERSION_LABEL);
            this.versionDropdown.getField().getItems().add(ALL_VERSIONS_LABEL);
            this.versionDropdown.getField().getSelectionModel().selectFirst();

            this.descriptionLabel.setText(Localizer.translate("You can delete the latest schema version, or all versions, from this dialog."));
        } else {
            // specific version
            this.setTitle(Localizer.translate("Delete Schema") + " " + this.subject + " version " + version);
            this.versionDropdown.getField().getItems().add(version);
            this.versionDropdown.getField().getSelectionModel().selectFirst();
            this.versionDropdown.setDisable(true); // lock it
            this.descriptionLabel.setText(Localizer.translate("You can delete the specific schema version from this dialog."));
        }
        this.schemaSubjectLbl.setText(this.subject);

        // Buttons are matched by node identity against the looked-up save and cancel buttons; any
        // other button type yields null.
        final Callback<ButtonType, DeleteOptions> resCall = buttonType -> {
            Button cancelBtn = (Button) getDialogPane().lookupButton(cancelButton);
            Button okBtn = (Button) getDialogPane().lookupButton(saveButton);
            Node button = getDialogPane().lookupButton(buttonType);
            if (button == cancelBtn) {
                return new DeleteOptions(DeleteOptions.DeleteMode.CANCEL, false);
            } else if (button == okBtn) {
                // The checkbox means soft delete, so its negation is hardDelete; with the default
                // checked state the result is hardDelete false.
                boolean hardDelete = !softDeleteCheckbox.getField().isSelected();
                if (version != null) {
                    return new DeleteOptions(DeleteOptions.DeleteMode.VERSION, Integer.valueOf(version), hardDelete);
                }
                // all/latest
                if (ALL_VERSIONS_LABEL.equals(versionDropdown.getField().getValue())) {
                    return new DeleteOptions(DeleteOptions.DeleteMode.ALL, hardDelete);
                }
                return new DeleteOptions(DeleteOptions.DeleteMode.LATEST, hardDelete);
            }
            return null;
        };
        this.setResultConverter(resCall);

        descriptionLabel.setGraphic(IconLoader.AppIcon.SCHEMA_DELETE.getGraphicNode());

        softDeleteCheckbox.setContentForInfoPopOver(createSoftDeleteInfo());
        // Checked on open, so an unchanged dialog asks for a soft delete.
        softDeleteCheckbox.getField().setSelected(true); // assume soft delete as default option
        versionDropdown.setContentForInfoPopOver(createVersionInfo());

        bindInfoVisibility();
    }

    /**
     * Both info popovers follow the global display setting, so toggling it shows or hides them
     * together.
     */
    private void bindInfoVisibility() {
        final BooleanProperty showInfoBinding = services.getSettings().getDisplaySettings().showInfoProperty();
        softDeleteCheckbox.addShowInfoBoolean(showInfoBinding);
        versionDropdown.addShowInfoBoolean(showInfoBinding);
    }

    /**
     * Builds an empty JSON code area in the given pane and tags it with the given id.
     */
    private BaseCodeArea createCodeArea(BorderPane layoutPane, String codeAreaId) {
        JSONCodeArea jsonCodeArea = CodeAreas.createJsonArea(layoutPane, "", true);
        jsonCodeArea.setId(codeAreaId);
        return jsonCodeArea;
    }

    /**
     * Popover text for the checkbox: an intro line followed by the soft and hard delete
     * explanations.
     */
    private static VBox createSoftDeleteInfo() {
        final Label label2 = new Label("Soft Delete: Marks the schema as deleted but allows for potential recovery (hidden but not removed).");
        final Label label3 = new Label("Hard Delete: Permanently removes the schema, with no possibility of recovery.");

        final VBox infoVBox = new VBox(4);
        final Label label1 = new Label("In a Kafka Schema Registry, a hard delete and a soft delete relates to how the schema is removed and the potential for recovery.");
        infoVBox.getChildren().addAll(label1, label2, label3);
        return infoVBox;
    }

    /**
     * Popover text for the dropdown, explaining its two choices with no intro line.
     */
    private static VBox createVersionInfo() {
        final Label label2 = new Label("Latest Version: Removes the latest version of the schema.");
        final Label label3 = new Label("All Versions: Entirely removes all versions of the schema.");

        final VBox infoVBox = new VBox(4);
        infoVBox.getChildren().addAll( label2, label3);
        return infoVBox;
    }

}
