/*
 * Loads its FXML with itself as the root, then in initialize creates the name view model and binds
 * the connectName field's text to it in both directions. It also attaches validation decoration to
 * the field. The entry list it receives is passed on for duplicate-name checks.
 */
package com.brabevex.kafkio.gui.cluster.properties.kafkaconnect;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoFieldBase;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.kafkio.gui.AppContext;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import jakarta.inject.Inject;

import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.experimental.Accessors;

public class KafkaConnectClusterPropertiesView extends VBox {

    private final List<KafkaConnectViewModels> securityEntries;
    @Getter private KafkaConnectNameViewModel viewModel;

    @FXML @Getter @Accessors(fluent = true)
    private InfoTextField connectName;

    @Inject
    private AppContext app;

    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

    public KafkaConnectClusterPropertiesView(List<KafkaConnectViewModels> securityEntries) {
        // Assigned before load, because initialize, which runs during loading, passes this list to
        // the view model.
        this.securityEntries = securityEntries;
        ViewLoader.view(this).root(this).load();
    }

    @FXML
    protected void initialize() {
        viewModel = new KafkaConnectNameViewModel(app, securityEntries);
        // Bidirectional, so typing updates the view model and values set by
        // KafkaConnectSecurityViewModel.setUp show in the field.
        connectName.textProperty().bindBidirectional(viewModel.getName());
        setupVisualization();
    }

    private void setupVisualization() {
        visualizer.setDecoration(new ValidationDecoration());
        // Attached on a later FX pulse. The cast assumes connectName is an InfoFieldBase, whose
        // inner field is what gets decorated.
        Platform.runLater(() ->
                visualizer.initVisualization(viewModel.getValidationStatus(), ((InfoFieldBase)connectName).getField())
        );
    }

}
