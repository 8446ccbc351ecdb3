/*
 * Plain data for language, theme and font, read and written by Jackson through its fields, while
 * Lombok gives the rest of the code getters and setters; StyleManager applies these values to
 * scenes.
 */
package ct.settings;

import com.brabevex.common.javafx.logic.l10n.Language;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import lombok.Getter;
import lombok.Setter;

/**
 * Language and look of the application; edited in the General tab of the preferences.
 * The theme is the name of a GeneralTabViewModel.Theme.
 */
@Getter
@Setter
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class GeneralSettings {
    private Language language = Language.ENGLISH;
    private String theme = "LIGHT";
    private boolean fontOverride;
    /**
     * Used only when fontOverride is true; the value goes into the root style as pixels.
     */
    private int fontSize = 13;
}
