package ct.style;

import java.util.Objects;

import javafx.scene.Scene;

/**
 * Applies the application's style sheet to a scene.
 */
public class StyleManager {

    private static final String STYLESHEET = "/css/kafkio.css";

    public void applyTo(Scene scene) {
        String url = Objects.requireNonNull(StyleManager.class.getResource(STYLESHEET), STYLESHEET).toExternalForm();
        if (!scene.getStylesheets().contains(url)) {
            scene.getStylesheets().add(url);
        }
    }
}
