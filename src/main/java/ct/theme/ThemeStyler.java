/*
 * Applies the injected StyleManager to a given Scene; styleManager comes from field injection, so
 * it must be filled before applyStyle is called.
 */
package ct.theme;

import ct.style.StyleManager;

import jakarta.inject.Inject;

import javafx.scene.Scene;

/**
 * Gives a dialog's scene the application's style sheet, as the main window has it.
 */
public class ThemeStyler {

    @Inject
    private StyleManager styleManager;

    public void applyStyle(Scene scene) {
        styleManager.applyTo(scene);
    }
}
