/*
 * The General tab of the cluster properties dialog. The constructor stores the parent and cluster
 * context, then loads the FXML. During that load, initialize builds a GeneralViewModel and binds
 * the name, bootstrap servers and color controls to it in both directions. Validation status comes
 * from the view model, and error decorations are attached to the name and bootstrap fields on a
 * later FX-thread run. populateWithSettings copies the current values into a ClusterProperties.
 */
package com.brabevex.kafkio.gui.cluster.properties.general;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoCheckBoxField;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.AbstractClusterPropertiesTabView;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import jakarta.inject.Inject;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.ColorPicker;

public class GeneralPropertiesView extends AbstractClusterPropertiesTabView<GeneralViewModel> {
    /**
     * Draws the validation markers on the name and bootstrap fields.
     */
    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();
    @FXML
    private InfoTextField bootStrapServers;
    @FXML
    private InfoTextField name;
    @Inject
    private AppContext applicationContext;

    @FXML
    private ColorPicker clusterColor;
    @FXML
    private InfoCheckBoxField useClusterColor;
    private final Parent parent;

    /**
     * Both fields are assigned before load, because initialize, which runs during load, uses them
     * to build the view model.
     */
    public GeneralPropertiesView(Parent parent, ClusterContext clusterContext) {
        this.parent = parent;
        this.clusterContext = clusterContext;
        ViewLoader.view(this)
                .root(this)
                .load();
    }

    @Override
    public String getTabName() {
        return Localizer.localize("Kafka General");
    }

    /**
     * Returns the combined status, which covers both the name and the bootstrap rules.
     */
    @Override
    public ValidationStatus validator() {
        return viewModel.validationStatus();
    }

    /**
     * Mutates the given instance in place and returns that same object.
     */
    @Override
    public ClusterProperties populateWithSettings(ClusterProperties properties) {
        viewModel.applyProperties(properties);
        return properties;
    }

    @FXML
    private void initialize() {
        this.viewModel = new GeneralViewModel(parent, clusterContext, applicationContext);
        name.textProperty().bindBidirectional(viewModel.nameProperty());
        bootStrapServers.textProperty().bindBidirectional(viewModel.bootstrapServersProperty());
        // The picker is disabled whenever the use-color checkbox, which is bound to the same
        // property, is unchecked.
        clusterColor.disableProperty()
                .bind(viewModel.useColorProperty()
                        .not());
        useClusterColor.getField().selectedProperty()
                .bindBidirectional(viewModel.useColorProperty());
        clusterColor.valueProperty().bindBidirectional(viewModel.colorProperty());
        initValidationVisualizers();
    }

    @FXML
    private void showNetworkTool() {
        viewModel.runNetworkTool(this);
    }

    @FXML
    private void showSampleDockerCompose() {
        viewModel.runDockerComposeSample();
    }

    private void initValidationVisualizers() {
        visualizer.setDecoration(new ValidationDecoration());
        // Attaching the visualizations is deferred with runLater, so it happens after initialize
        // and the constructor have returned.
        Platform.runLater(() -> {
            visualizer.initVisualization(viewModel.nameValidationStatus(), name.getField());
            visualizer.initVisualization(viewModel.bootstrapValidationStatus(), bootStrapServers.getField());
        });
    }


}
