/*
 * A JavaFX panel for the SSL truststore and keystore settings. The constructor loads the FXML
 * layout with this VBox as its root, and the loader then calls initialize. initialize builds an
 * SslStoreViewModel, ties the controls to it with two-way bindings, and fills both key-type
 * combos. For PEM stores, the combos hide their password rows. The keystore grid is shown only
 * while the two-way toggle is on and the view itself is visible. Button handlers hand their work
 * to the view model, and the public setters let an enclosing view put hint notes on the labels.
 */
package com.brabevex.kafkio.gui.cluster.properties.common;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.FileChooserTextField;
import com.brabevex.common.javafx.gui.controls.InfoCheckBoxField;
import com.brabevex.common.javafx.gui.controls.InfoComboBox;
import com.brabevex.common.javafx.gui.controls.ViewablePasswordField;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;

import ct.security.KeyStoreType;

import jakarta.inject.Inject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.controlsfx.control.ToggleSwitch;

public class TruststorePropertiesView extends VBox {
    @FXML
    private ViewablePasswordField truststorePassword;
    @FXML
    private ViewablePasswordField keystorePassword;
    @FXML
    private TextField keystorePrivateKeyPassword;
    @FXML
    private ToggleSwitch twoWaySslToggle;

    @Getter
    @Accessors(fluent = true)
    @FXML
    private FileChooserTextField truststoreLocationChooser;
    @Getter
    @Accessors(fluent = true)
    @FXML
    private FileChooserTextField keystoreLocationChooser;
    @FXML
    private InfoCheckBoxField validateSslEndpointHostname;
    @Getter
    @Accessors(fluent = true)
    @FXML
    private GridPane keyStoreSslGrid;
    @FXML
    private InfoComboBox<KeyStoreType> truststoreKeyType;
    @FXML
    private InfoComboBox<KeyStoreType> keystoreKeyType;
    @Getter
    @Accessors(fluent = true)
    @FXML
    private GridPane trustStoreSslGrid;

    /**
     * Stays null until the FXML load has run initialize, so anything reading it through the Lombok
     * getter must wait for construction to finish.
     */
    @Getter
    private SslStoreViewModel viewModel;

    /**
     * initialize passes this to the view model, so it must be populated before the loader calls
     * initialize.
     */
    @Inject
    private AppContext applicationContext;

    @FXML
    private LabelAndNote truststorePasswordLbl;
    @FXML
    private LabelAndNote keystorePasswordLbl;
    @FXML
    private LabelAndNote keystoreTypeLbl;
    @FXML
    private LabelAndNote keystorePrivateKeyPasswordLbl;
    @FXML
    private LabelAndNote keystoreFileLbl;
    @FXML
    private LabelAndNote truststoreTypeLbl;
    @FXML
    private LabelAndNote truststoreFileLbl;
    @FXML
    private LabelAndNote validateSslEndpointLbl;

    public TruststorePropertiesView() {
        ViewLoader.view(this)
                .root(this)
                .load();
    }

    @FXML
    protected void initialize() {
        // The view model has to exist before any of the bindings below, because each one binds to
        // its properties.
        viewModel = new SslStoreViewModel(applicationContext);
        truststorePassword.textProperty().bindBidirectional(viewModel.getTruststoreType());
        keystorePassword.textProperty().bindBidirectional(viewModel.getKeystoreType());
        keystorePrivateKeyPassword.textProperty().bindBidirectional(viewModel.getKeystorePassword());

        validateSslEndpointHostname.selectedProperty().bindBidirectional(viewModel.getTruststoreEnabled());
        twoWaySslToggle.selectedProperty().bindBidirectional(viewModel.getKeystoreEnabled());

        // The password label and password field go in as the regions that the PEM listener hides
        // and shows.
        bindKeyTypeCombo(truststoreKeyType, viewModel.getTruststoreEntry(), truststorePasswordLbl,
                truststorePassword);
        bindKeyTypeCombo(keystoreKeyType, viewModel.getKeystoreEntry(), keystorePasswordLbl,
                keystorePassword);

        truststoreLocationChooser.filePathProperty().bindBidirectional(viewModel.getTruststorePath());
        truststoreLocationChooser.validateFileExistsWithMessage(true, true);

        keystoreLocationChooser.filePathProperty().bindBidirectional(viewModel.getKeystorePath());
        keystoreLocationChooser.validateFileExistsWithMessage(true, true);

        // The binding recomputes when either the view's visibility or the toggle changes. So with
        // the toggle on but the whole view hidden, it yields false and the keystore grid hides as
        // well.
        BooleanBinding binding = Bindings.createBooleanBinding(
                () -> twoWaySslToggle.selectedProperty().get() && this.visibleProperty().get(),
                visibleProperty(), twoWaySslToggle.selectedProperty());
        ControlHelper.bindVisibility(keyStoreSslGrid, binding);
    }

    /**
     * Wires one key-type combo. It binds the combo's value to the view-model property, adds every
     * KeyStoreType, sets the info pop-over text, selects JKS, and then hides the given regions
     * whenever PEM is chosen.
     */
    private void bindKeyTypeCombo(InfoComboBox<KeyStoreType> box, ObjectProperty<KeyStoreType> property,
                                  Region... regions) {
        // The binding comes before the select(JKS) below. When JKS is selected, the combo's value
        // changes and JKS is pushed back into the bound view-model property, replacing whatever it
        // held.
        box.getField().valueProperty().bindBidirectional(property);

        ComboBox<KeyStoreType> field = box.getField();
        // Items are appended, not replaced, so calling this twice on the same box would list each
        // type twice.
        for (KeyStoreType type : KeyStoreType.values()) {
            field.getItems()
                    .add(type);
        }

        // The string form of KeyStoreType.PEM is passed as the argument for the %0 placeholder in
        // the localized hint.
        box.setTextContentForInfoPopOver(Localizer.localize(
                "Java Keystore (JKS) files are also truststores; " +
                        "a truststore is usually just a keystore without private key information. " +
                        "If your truststore is base64 encoded, it's most likely the %0 format.",
                KeyStoreType.PEM.toString()));
        // The listener is registered only after this select, so the initial JKS selection does not
        // fire it and the regions keep their layout-defined visibility.
        field.getSelectionModel()
                .select(KeyStoreType.JKS);
        // Password fields are hidden for PEM stores
        field.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared selection (newValue null) counts as visible, because PEM.equals(null) is
            // false.
            boolean visible = !KeyStoreType.PEM.equals(newValue);
            ControlHelper.setShown(visible, regions);
        });
    }

    @FXML
    private void addTruststoreJksFile() {
        viewModel.chooseTruststore();
    }

    /**
     * Passes this view to the view model's JKS conversion.
     */
    @FXML
    private void showJksStage() {
        viewModel.convertToJks(this);
    }

    @FXML
    private void addKeystoreJksFile() {
        viewModel.chooseKeystore();
    }

    /**
     * Each note setter simply forwards its text to the matching LabelAndNote, so the outer view
     * can tailor the hints per use.
     */
    public void setNoteForTruststorePasswordLbl(String note) {
        this.truststorePasswordLbl.setNote(note);
    }

    public void setNoteForKeystorePasswordLbl(String note) {
        this.keystorePasswordLbl.setNote(note);
    }

    public void setNoteForKeystoreTypeLbl(String note) {
        this.keystoreTypeLbl.setNote(note);
    }

    public void setNoteForKeystorePrivateKeyPasswordLbl(String note) {
        this.keystorePrivateKeyPasswordLbl.setNote(note);
    }

    public void setNoteForKeystoreFileLbl(String note) {
        this.keystoreFileLbl.setNote(note);
    }

    public void setNoteForTruststoreTypeLbl(String note) {
        this.truststoreTypeLbl.setNote(note);
    }

    public void setNoteForTruststoreFileLbl(String note) {
        this.truststoreFileLbl.setNote(note);
    }

    public void setNoteForValidateSslEndpointLbl(String note) {
        this.validateSslEndpointLbl.setNote(note);
    }
}
