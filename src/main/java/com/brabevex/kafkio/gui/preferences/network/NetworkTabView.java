/*
 * Edits the HTTP proxy preferences. The constructor loads the FXML view, which fills the annotated
 * controls and calls initialize. There the model is created and every control is bound both ways
 * to its model property, so edits reach the model and model values show in the controls. The proxy
 * pane is usable only while the proxy box is ticked, and the authentication pane only while its
 * own box is ticked. The validation marks for URL and username are attached later on the FX
 * thread.
 */
package com.brabevex.kafkio.gui.preferences.network;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.preferences.AbstractPreferenceTabView;
import com.brabevex.kafkio.gui.preferences.PreferenceTab;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Preferences tab of the HTTP proxy the application connects through.
 */
public class NetworkTabView extends AbstractPreferenceTabView<NetworkTabModel> implements PreferenceTab {

    @FXML
    private CheckBox proxyEnabled;

    @FXML
    private GridPane proxyPane;

    @FXML
    private TextField proxyUrl;

    @FXML
    private CheckBox proxyAuthenticated;

    @FXML
    private GridPane authPane;

    @FXML
    private TextField proxyUsername;

    @FXML
    private PasswordField proxyPassword;

    @FXML
    private CheckBox proxyPasswordStored;

    /**
     * One visualizer serves both validated fields, so both get the decoration set in initialize.
     */
    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

    public NetworkTabView() {
        ViewLoader.view(this).root(this).load();
    }

    @Override
    public String getTabName() {
        return Localizer.translate("Network");
    }

    @FXML
    private void initialize() {
        // The model must exist before the bindings below read its properties; it is built from the
        // inherited dialog service and settings store as they are at this point.
        model = new NetworkTabModel(dialogService, settingsStore);
        proxyEnabled.selectedProperty().bindBidirectional(model.getEnabled());
        proxyUrl.textProperty().bindBidirectional(model.getUrl());
        proxyAuthenticated.selectedProperty().bindBidirectional(model.getAuthenticated());
        proxyUsername.textProperty().bindBidirectional(model.getUsername());
        proxyPassword.textProperty().bindBidirectional(model.getPassword());
        proxyPasswordStored.selectedProperty().bindBidirectional(model.getPasswordStored());

        // Unticking the proxy box disables the whole pane with its children, including the
        // authentication pane if it lies inside.
        proxyPane.disableProperty().bind(proxyEnabled.selectedProperty().not());
        authPane.disableProperty().bind(proxyAuthenticated.selectedProperty().not());

        visualizer.setDecoration(new ValidationDecoration());
        // runLater queues the attachment on the FX thread, so it runs after initialize and the
        // view load have returned.
        Platform.runLater(() -> {
            visualizer.initVisualization(model.urlStatus(), proxyUrl);
            visualizer.initVisualization(model.usernameStatus(), proxyUsername);
        });
    }
}
