/*
 * Adds the base style sheet once per scene, then swaps in the theme's sheet and an inline
 * font-size sheet taken from the general settings. Each styled scene is recorded through a weak
 * reference, so refresh can restyle open windows without keeping closed ones alive. applyTo must
 * be called for a scene before refresh can reach it.
 */
package ct.style;

import com.brabevex.kafkio.gui.preferences.general.GeneralTabViewModel.Theme;

import ct.settings.AppSettings;
import ct.settings.GeneralSettings;

import jakarta.inject.Inject;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javafx.scene.Scene;

/**
 * Applies the application's style sheet to a scene, with the theme and font size of the general
 * settings (and, for the first scene, its language); refresh applies changed settings to the
 * scenes styled before.
 */
public class StyleManager {

    private static final String STYLESHEET = "/css/kafkio.css";
    /**
     * Marks the one style sheet entry built from the font size, so it can be found and replaced.
     */
    private static final String FONT_SIZE_PREFIX = "data:text/css;base64,";

    @Inject
    private AppSettings settings;

    private final List<WeakReference<Scene>> scenes = new ArrayList<>();

    public void applyTo(Scene scene) {
        String url = resource(STYLESHEET);
        // Checking first keeps a second applyTo on the same scene from adding the base sheet
        // twice.
        if (!scene.getStylesheets().contains(url)) {
            scene.getStylesheets().add(url);
        }
        if (settings != null) {
            applySettings(scene, settings.getGeneralSettings());
            // the language is the one of the start; a new one waits for the next start
            if (scenes.isEmpty() && settings.getGeneralSettings().getLanguage() != null) {
                Locale.setDefault(Locale.Category.DISPLAY, settings.getGeneralSettings().getLanguage().getLocale());
            }
        }
        // Drops collected scenes and this scene's earlier entry, so each scene is listed once.
        scenes.removeIf(reference -> reference.get() == null || reference.get() == scene);
        scenes.add(new WeakReference<>(scene));
    }

    /**
     * Applies the general settings again to the scenes styled so far.
     */
    public void refresh() {
        scenes.removeIf(reference -> reference.get() == null);
        for (WeakReference<Scene> reference : scenes) {
            Scene scene = reference.get();
            if (scene != null) {
                applySettings(scene, settings.getGeneralSettings());
            }
        }
    }

    private static void applySettings(Scene scene, GeneralSettings general) {
        List<String> stylesheets = scene.getStylesheets();
        // Every theme's sheet is removed before the chosen one is added, so switching themes
        // leaves no earlier sheet behind.
        for (Theme theme : Theme.values()) {
            if (theme.getStylesheet() != null) {
                stylesheets.remove(resource(theme.getStylesheet()));
            }
        }
        Theme theme = Theme.of(general.getTheme());
        if (theme.getStylesheet() != null) {
            stylesheets.add(resource(theme.getStylesheet()));
        }
        // Removing the old entry first means changing 13 to 15 replaces the font sheet instead of
        // stacking a second one.
        stylesheets.removeIf(url -> url.startsWith(FONT_SIZE_PREFIX));
        if (general.isFontOverride()) {
            // With size 13 this is ".root { -fx-font-size: 13px; }", Base64-encoded into a data
            // URL that the scene loads like a file.
            String css = ".root { -fx-font-size: " + general.getFontSize() + "px; }";
            stylesheets.add(FONT_SIZE_PREFIX + Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static String resource(String name) {
        // A missing resource fails here, with its name as the message, instead of later as a null
        // URL.
        return Objects.requireNonNull(StyleManager.class.getResource(name), name).toExternalForm();
    }
}
