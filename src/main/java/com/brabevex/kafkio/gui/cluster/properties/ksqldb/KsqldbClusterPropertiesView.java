/*
 * Shows the name field of a single ksqlDB cluster configuration and shows its validation state.
 * The view builds a KsqldbClusterViewModel over the list of all configurations, so the
 * duplicate-name check can see its siblings, and it two-way binds the name field to that model.
 */
package com.brabevex.kafkio.gui.cluster.properties.ksqldb;

import com.airhacks.afterburner.views.ViewLoader;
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

public class KsqldbClusterPropertiesView extends VBox {

    /**
     * The list passed in by the caller is kept by reference, so configurations added later are
     * still seen by the duplicate check.
     */
    private final List<KsqldbConfigViewModels> entries;

    @Getter
    private KsqldbClusterViewModel viewModel;

    @FXML @Getter @Accessors(fluent = true) private InfoTextField ksqldbName;

    @Inject
    private AppContext appContext;

    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

    public KsqldbClusterPropertiesView(final List<KsqldbConfigViewModels> ksqldblist) {
        // Stored before load(), because loading runs initialize, which hands the list to the view
        // model.
        this.entries = ksqldblist;

        ViewLoader.view(this)
            .root(this)
            .load();
    }

    @FXML
    protected void initialize() {
        this.viewModel = new KsqldbClusterViewModel(this.appContext, this.entries);

        this.ksqldbName.textProperty().bindBidirectional(this.viewModel.getName());

        this.setupValidationDisplay();
    }

    private void setupValidationDisplay() {
        this.visualizer.setDecoration(new ValidationDecoration());

        // The visualization is attached later on the JavaFX thread, after loading has finished,
        // rather than during initialize.
        Platform.runLater(() -> this.visualizer.initVisualization(this.viewModel.validationStatus(), this.ksqldbName.getField()));
    }
}
