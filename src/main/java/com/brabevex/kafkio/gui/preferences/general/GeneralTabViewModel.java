/*
 * Holds the General tab's state as JavaFX properties for the view to bind, loads them from
 * AppSettings in setValues and writes them back in storeSettings. A font size counts only as
 * whole-number text from 8 to 24, and only while the override is on; validateSettings shows the
 * validator's message through the dialog service and returns false. Storing adds a restart warning
 * when the language changed, and ends by asking StyleManager to refresh. getRestartWarnings
 * returns the warnings of the last store.
 */
package com.brabevex.kafkio.gui.preferences.general;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.logic.l10n.Language;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.preferences.PreferenceTabModel;
import com.google.common.primitives.Ints;

import ct.settings.AppSettings;
import ct.settings.GeneralSettings;
import ct.style.StyleManager;

import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.SpinnerValueFactory;

/**
 * Backing model of the General tab: language, theme, font size and hints. Stored values are
 * applied to the main window through the StyleManager; a new language needs a restart.
 */
public class GeneralTabViewModel implements PreferenceTabModel {

    public static final int MIN_FONT_SIZE = 8;
    public static final int MAX_FONT_SIZE = 24;

    /**
     * Static, so every instance shares one spinner range and value, and setValues overwrites that
     * value from the stored font size; it starts at 13.
     */
    public static final SpinnerValueFactory<Integer> fontSizeValueFactory =
            new SpinnerValueFactory.IntegerSpinnerValueFactory(MIN_FONT_SIZE, MAX_FONT_SIZE, 13);

    /**
     * Looks of the application; the style sheet is added over the application's own.
     */
    public enum Theme {
        /**
         * LIGHT adds no style sheet of its own.
         */
        LIGHT("Light", null),
        DARK("Dark", "/css/kafkio-dark.css");

        private final String displayName;
        private final String stylesheet;

        Theme(String displayName, String stylesheet) {
            this.displayName = displayName;
            this.stylesheet = stylesheet;
        }

        public String getDisplayName() {
            return Localizer.translate(displayName);
        }

        /**
         * @return the resource name of the theme's style sheet, null for none
         */
        public String getStylesheet() {
            return stylesheet;
        }

        /**
         * @return the theme of that name, LIGHT for an unknown one
         */
        public static Theme of(String name) {
            // Matches the constant name exactly, as storeSettings writes it, not the translated
            // display name; a null name also gives LIGHT.
            for (Theme theme : values()) {
                if (theme.name().equals(name)) {
                    return theme;
                }
            }
            return LIGHT;
        }
    }

    private final ListProperty<Language> languages = new SimpleListProperty<>(FXCollections.observableArrayList(Language.values()));
    private final ObjectProperty<Language> selectedLanguage = new SimpleObjectProperty<>();
    private final ListProperty<Theme> themes = new SimpleListProperty<>(FXCollections.observableArrayList(Theme.values()));
    private final ObjectProperty<Theme> selectedTheme = new SimpleObjectProperty<>();
    private final BooleanProperty fontOverride = new SimpleBooleanProperty();
    private final StringProperty fontSizeText = new SimpleStringProperty("");
    private final BooleanProperty showHints = new SimpleBooleanProperty();
    // held here: the binding observes the properties weakly
    private final BooleanBinding fontSizeValid = Bindings.createBooleanBinding(
            () -> !fontOverride.get() || fontSize(fontSizeText.get()) != null, fontOverride, fontSizeText);
    /**
     * Valid while fontSizeValid is true. Its message starts with the tab name, then the range text
     * with 8 and 24 filled in.
     */
    private final Validator fontSizeValidator;

    private final DialogService dialogs;
    private final AppSettings settings;
    private final List<String> restartWarnings = new ArrayList<>();

    public GeneralTabViewModel(DialogService dialogs, AppSettings settings) {
        this.dialogs = dialogs;
        this.settings = settings;
        // without the override any font size text is valid
        fontSizeValidator = new FunctionBasedValidator<>(fontSizeValid, Boolean::booleanValue,
                ValidationMessage.error(String.format("%s %n %n %s", Localizer.translate("General"),
                        Localizer.translate("Please specify a font size from %0 to %1", MIN_FONT_SIZE, MAX_FONT_SIZE))));
    }

    /**
     * Returns the size only when the trimmed text is a whole number within range, else null. For
     * example " 12 " gives 12, while "7", "25", "12.5" and "" give null, since Ints.tryParse
     * returns null for non-integers.
     */
    private static Integer fontSize(String text) {
        Integer size = text == null ? null : Ints.tryParse(text.trim());
        return size != null && size >= MIN_FONT_SIZE && size <= MAX_FONT_SIZE ? size : null;
    }

    public ListProperty<Language> languages() {
        return languages;
    }

    public ObjectProperty<Language> selectedLanguage() {
        return selectedLanguage;
    }

    public ListProperty<Theme> themes() {
        return themes;
    }

    public ObjectProperty<Theme> selectedTheme() {
        return selectedTheme;
    }

    public BooleanProperty fontOverrideProperty() {
        return fontOverride;
    }

    public StringProperty fontSizeTextProperty() {
        return fontSizeText;
    }

    public BooleanProperty showHintsProperty() {
        return showHints;
    }

    public ValidationStatus fontSizeValidation() {
        return fontSizeValidator.getValidationStatus();
    }

    @Override
    public void setValues() {
        GeneralSettings general = settings.getGeneralSettings();
        selectedLanguage.set(general.getLanguage());
        selectedTheme.set(Theme.of(general.getTheme()));
        fontOverride.set(general.isFontOverride());
        // The shared spinner and the validated text are both set from the same stored size.
        fontSizeValueFactory.setValue(general.getFontSize());
        fontSizeText.set(String.valueOf(general.getFontSize()));
        showHints.set(settings.getDisplaySettings().isShowTips());
    }

    @Override
    public void storeSettings() {
        GeneralSettings general = settings.getGeneralSettings();
        // Cleared on every store, so the list holds only this call's warnings.
        restartWarnings.clear();
        // A null selection keeps the stored language, and only a real change adds the warning.
        if (selectedLanguage.get() != null && selectedLanguage.get() != general.getLanguage()) {
            restartWarnings.add(Localizer.translate("The language changes at the next start"));
            general.setLanguage(selectedLanguage.get());
        }
        // A null theme is stored as LIGHT's name.
        general.setTheme(selectedTheme.get() == null ? Theme.LIGHT.name() : selectedTheme.get().name());
        general.setFontOverride(fontOverride.get());
        // Invalid text leaves the stored size unchanged. This matters with the override off,
        // because then the validator accepts any text.
        Integer size = fontSize(fontSizeText.get());
        if (size != null) {
            general.setFontSize(size);
        }
        settings.getDisplaySettings().setShowTips(showHints.get());
        // StyleManager is fetched from the injector here rather than held, and refreshed only
        // after all values are written.
        Injector.instantiateModelOrService(StyleManager.class).refresh();
    }

    @Override
    public boolean validateSettings() {
        ValidationStatus status = fontSizeValidator.getValidationStatus();
        if (!status.isValid()) {
            // A message is shown only if the status has one, but false is returned either way.
            status.getHighestMessage().ifPresent(message -> dialogs.showMessage(null, message.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public List<String> getRestartWarnings() {
        // Returns the live list, which the next store clears.
        return restartWarnings;
    }
}
