/*
 * Builds the stream-properties editor from FXML with itself as the root. `initialize`, run during
 * loading, creates a JSON code area seeded from the view model's text, then binds that text to the
 * editor so later edits flow one way into the view model. Each non-empty edit restarts an 800 ms
 * timer, and when it finishes, the current text is checked as JSON and the status label is
 * updated. The default-example action puts the default JSON back into the editor, and it reaches
 * the view model through the binding.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.streamproperties;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.CodeAreaSearchTextBar;
import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.JSONCodeArea;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.JsonStatusDisplay;
import com.brabevex.kafkio.gui.common.JsonUtils;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.dlsc.gemsfx.Spacer;
import com.google.common.base.Strings;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import jakarta.inject.Inject;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StreamPropertiesView extends BorderPane {

    private final ClusterContext clusterContext;

    /**
     * The constructor's `appContext` argument goes only to the view model. This field is filled by
     * injection and is what `loadInitialSettings` reads.
     */
    @Inject
    private AppContext appContext;

    @Getter
    private final StreamPropertiesViewModel viewModel;

    private final ControlsFxVisualizer validationVisualizer = new ControlsFxVisualizer();

    @FXML
    private BorderPane codeAreaBorderPane;

    /**
     * Created in code in `initialize`, not by FXML, and placed inside `codeAreaBorderPane`.
     */
    private JSONCodeArea codeArea;

    @FXML
    private InfoLabel jsonValidationResult;

    @FXML
    private HBox labelAndNoteHbox;

    public StreamPropertiesView(final AppContext appContext, final ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        // The view model must exist before `load()`, because `initialize` runs during loading and
        // reads its text.
        this.viewModel = new StreamPropertiesViewModel(clusterContext, appContext);
        ViewLoader.view(this).root(this).load();
    }

    @FXML
    private void initialize() {
        codeArea = CodeAreas.createJsonArea(codeAreaBorderPane, "", true);
        // Order matters. Copying first puts the current text, the defaults, into the editor.
        // Binding first would replace it with the editor's text. Once bound, the view-model text
        // cannot be set directly, only through the editor.
        codeArea.replaceText(viewModel.getText().getValue());
        viewModel.getText().bind(codeArea.textProperty());

        final var codeAreaSearchTextBar = new CodeAreaSearchTextBar(codeArea);
        codeAreaSearchTextBar.setPromptText("Search properties...");
        final var vbox = new VBox();
        vbox.getChildren().add(codeAreaSearchTextBar);
        vbox.setAlignment(Pos.BOTTOM_LEFT);
        // The spacer takes the free width, so the search bar sits at the far end of the label row.
        labelAndNoteHbox.getChildren().addAll(new Spacer(), vbox);

        codeAreaBorderPane.getStyleClass().add("light-border");

        // validate the JSON once the text has stopped changing for a moment
        final var pauseTransition = new PauseTransition(Duration.millis(800));
        pauseTransition.setOnFinished(event -> {
            // Reads the editor's text when the timer ends, not when it was started, so only the
            // latest text is checked.
            final var validateJson = JsonUtils.validateJson(codeArea.getText());
            JsonStatusDisplay.updateStatus(validateJson, jsonValidationResult);
        });
        // Fires once at once with the default text, so the defaults are validated shortly after
        // opening. Typing every 300 ms keeps restarting the timer, and the check runs 800 ms after
        // the last keystroke. Emptying the editor schedules nothing, so the previous status stays
        // unless a check was already pending.
        codeArea.textProperty().subscribe(text -> {
            if (!Strings.isNullOrEmpty(text)) {
                pauseTransition.playFromStart();
            }
        });

        installValidationDecoration();
        loadInitialSettings();
    }

    private void installValidationDecoration() {
        validationVisualizer.setDecoration(new ValidationDecoration());
    }

    private void loadInitialSettings() {
        this.appContext.getUserSettings().getKsqlDbSettings().getStreamProperties();
    }

    /**
     * Handler for an FXML action. Replacing the text through the editor keeps the bound view-model
     * text in step and also schedules a validation.
     */
    @FXML
    private void defaultExample(final ActionEvent event) {
        codeArea.replaceText(StreamPropertyDefaults.defaultProperties);
    }

}
