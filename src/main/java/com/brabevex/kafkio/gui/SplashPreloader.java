/*
 * JavaFX preloader that shows a splash before the main application starts. init builds the splash
 * node, start shows it on a transparent 640x480 stage and then closes the AWT native splash. The
 * first state notification starts the fade-in, BEFORE_START fades the splash out and closes its
 * stage, and progress notifications drive its indicator.
 */
package com.brabevex.kafkio.gui;

import java.awt.SplashScreen;
import java.util.Objects;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.application.Preloader;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * JavaFX Splash preloader with custom fade
 */
public class SplashPreloader extends Preloader {
    private KafkIoSplash splash;

    private Stage stage;

    /**
     * Null when the JVM was started without a native splash image.
     */
    final SplashScreen nativeSplash = SplashScreen.getSplashScreen();

    @Override
    public void init() {
        // init runs before start, so the splash exists when start wraps it in a scene.
        splash = new KafkIoSplash();
    }

    @Override
    public void start(Stage stage) {
        this.stage = stage;

        final Scene scene = new Scene(splash, 640, 480);
        // requireNonNull makes a missing splash.css fail here with a NullPointerException instead
        // of producing an unstyled splash.
        scene.getStylesheets().add(Objects.requireNonNull(
                SplashPreloader.class.getResource("splash.css")).toExternalForm());
        stage.initStyle(StageStyle.TRANSPARENT);
        // Transparent stage style and scene fill together leave only the splash content visible.
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);
        stage.centerOnScreen();
        stage.show();
        // Closed only after the JavaFX stage is shown, so a splash is on screen throughout the
        // switch.
        if (nativeSplash != null && nativeSplash.isVisible()) {
            nativeSplash.close();
        }
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification info) {
        // First start the Fade-In transition.
        if (splash.getFadeIn().getStatus().equals(Animation.Status.STOPPED)) {
            splash.getFadeIn().play();
        }

        // Fade out the splash before the application starts
        if (info.getType() == StateChangeNotification.Type.BEFORE_START) {
            // 800 ms from fully opaque to fully transparent.
            final FadeTransition fadeSplash = new FadeTransition(Duration.millis(800), splash);
            fadeSplash.setFromValue(1.0);
            fadeSplash.setToValue(0.0);
            // after fade, close the splash screen so GUI is visible
            fadeSplash.setOnFinished(actionEvent -> stage.close());
            fadeSplash.play();
        }
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification obj) {
        // When notification comes, set progress in the progress indicator
        if (obj instanceof ProgressNotification progressNotification) {
            final double progress = progressNotification.getProgress();
            // A negative progress value makes the ProgressIndicator show indeterminate progress.
            splash.getProgressIndicator().setProgress(progress);
        }
    }
}
