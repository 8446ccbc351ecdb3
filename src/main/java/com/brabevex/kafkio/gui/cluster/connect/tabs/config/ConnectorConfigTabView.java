/*
 * Shows the selected connector's config as JSON in a searchable code area, with buttons that open
 * the config in a window or edit the connector. Loading the FXML calls initialize, which creates
 * the view model and then links the view model's config text to the code area. Both button
 * handlers hand this pane to the view model as the source of the action.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.config;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.CodeAreaSearchTextBar;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.JSONCodeArea;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

import lombok.Getter;

public class ConnectorConfigTabView extends BorderPane {
    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    @Getter
    private ConnectorConfigViewModel viewModel;

    @FXML
    private CodeAreaSearchTextBar searchTextBar;
    @FXML
    private Button viewButton;


    public ConnectorConfigTabView(ClusterContext clusterContext, AppContext context) {
        this.clusterContext = clusterContext;
        this.guiContext = context;
        // Both contexts are assigned before load because loading calls initialize, which passes
        // them to the view model.
        ViewLoader.view(this)
                .root(this)
                .load();
    }

    @FXML
    private void initialize() {
        this.viewModel = new ConnectorConfigViewModel(this, clusterContext, guiContext);
        bindSearchAndArea();
    }

    private void bindSearchAndArea() {
        // The search bar works on this JSON area, which starts empty and is filled from the view
        // model's config text.
        JSONCodeArea codeArea = CodeAreas.createJsonArea(this, "", false);
        searchTextBar.setCodeArea(codeArea);

        // Each config text from the view model is written through Platform.runLater, so the area
        // is only changed on the FX application thread, whatever thread set the text.
        viewModel.getConfigText()
                .subscribe(text -> {
                    Platform.runLater(() -> {
                        codeArea.replaceText(text);
                    });
                });
    }


    @FXML
    private void viewConfig() {
        viewModel.openConfigWindow(this);
    }

    @FXML
    private void editConfig() {
        viewModel.editConfig(this);
    }

}
