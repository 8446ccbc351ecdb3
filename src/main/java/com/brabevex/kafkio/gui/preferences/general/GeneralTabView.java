/*
 * Builds the General preferences tab. The constructor loads the FXML layout, which injects the
 * controls and calls initialize, where the view model is created and wired to them. The language
 * and theme combo boxes get their item lists from the model and bind their selection both ways,
 * and the two check boxes also bind both ways. The font size spinner's editor text binds to the
 * model through a digit filter, and font size validation results are drawn on the spinner.
 */
package com.brabevex.kafkio.gui.preferences.general;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Language;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.preferences.AbstractPreferenceTabView;
import com.brabevex.kafkio.gui.preferences.PreferenceTab;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextFormatter;
import javafx.util.converter.IntegerStringConverter;

import ui.cells.ComboBoxCellFactory;

public class GeneralTabView extends AbstractPreferenceTabView<GeneralTabViewModel> implements PreferenceTab {
    @FXML
    private ComboBox<Language> language;

    @FXML
    private ComboBox<GeneralTabViewModel.Theme> theme;

    @FXML
    private CheckBox fontOverride;

    @FXML
    private Spinner<Integer> fontSize;

    @FXML
    private CheckBox showHints;

    /**
     * Draws model.fontSizeValidation() results on the spinner, using the custom decoration set in
     * initialize.
     */
    private final ControlsFxVisualizer validationVisualizer = new ControlsFxVisualizer();
    // Non-digit input is replaced with "0"
    private final TextFormatter<Integer> fontSizeFormatter = new TextFormatter<>(
            new IntegerStringConverter(),
            9,
            (change) -> {
                // Only the inserted text of an edit is checked, so deletions (empty text) pass and
                // typing "a" inserts "0" instead.
                if (Pattern.matches("\\d*", change.getText())) {
                    return change;
                }

                change.setText("0");
                return change;
            }
    );

    public GeneralTabView() {
        ViewLoader.view(this).root(this).load();
    }

    @Override
    public String getTabName() {
        return Localizer.localize("General");
    }

    @FXML
    private void initialize() {
        // model, dialogService and settingsStore come from the superclass, and every binding below
        // reads model, so this must come first.
        model = new GeneralTabViewModel(dialogService, settingsStore);

        new ComboBoxCellFactory<Language>()
                .setItemText(Language::getDisplayName)
                .install(language);

        language.itemsProperty().bind(model.languages());
        language.valueProperty().bindBidirectional(model.selectedLanguage());

        fontOverride.selectedProperty().bindBidirectional(model.fontOverrideProperty());

        // The spinner is editable only while fontOverride is checked, and it follows later
        // toggles.
        fontSize.disableProperty().bind(fontOverride.selectedProperty().not());
        fontSize.getEditor().setAlignment(Pos.CENTER_RIGHT);
        // A static field, so every instance of this tab shares one value factory object.
        fontSize.setValueFactory(GeneralTabViewModel.fontSizeValueFactory);
        fontSize.getEditor().textProperty().bindBidirectional(model.fontSizeTextProperty());
        fontSize.getEditor().setTextFormatter(fontSizeFormatter);

        new ComboBoxCellFactory<GeneralTabViewModel.Theme>()
                .setItemText(GeneralTabViewModel.Theme::getDisplayName)
                .install(theme);

        theme.itemsProperty().bind(model.themes());
        theme.valueProperty().bindBidirectional(model.selectedTheme());

        validationVisualizer.setDecoration(new ValidationDecoration());

        showHints.selectedProperty().bindBidirectional(model.showHintsProperty());

        // This runs on a later JavaFX thread turn, after setDecoration above, so the
        // ValidationDecoration is already in place.
        Platform.runLater(() -> validationVisualizer.initVisualization(model.fontSizeValidation(), fontSize));
    }
}
