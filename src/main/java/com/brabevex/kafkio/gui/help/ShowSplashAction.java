/*
 * Menu command that shows the splash screen on demand. The splash appears as a transparent,
 * non-modal window over the menu's window, its progress bar fills from empty to full, and the
 * window closes once it loses focus. The anonymous subclass fixes the done text to the application
 * name.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.KafkIoSplash;
import com.brabevex.kafkio.gui.MainMenu;
import com.brabevex.kafkio.gui.SplashPreloader;

import app.command.MenuCommand;

import java.util.Objects;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ShowSplashAction extends MenuCommand<ShowSplashAction> {

    private final MainMenu menu;
    private final AppContext context;

    public ShowSplashAction(MainMenu menu, AppContext context) {
        super(menu);
        this.menu = menu;
        this.context = context;
    }

    @Override
    public void execute() {
        var stageFactory = context.getStageFactory();

        KafkIoSplash splash = new KafkIoSplash() {
            @Override
            public String getDone() {
                return "KafkIO";
            }
        };

        // The stage is created at the splash's own size, but the setWidth and setHeight calls
        // below resize it to 640 by 480, so those later calls decide the final size.
        Stage splashStage = stageFactory.createStageInWindow(null, ToolbarButtons.windowOf(this.menu), splash, Modality.NONE, StageStyle.TRANSPARENT, splash.getWidth(), splash.getHeight());
        // The transparent scene fill works together with the transparent stage style; without it,
        // the scene background would paint over the see-through areas.
        splashStage.getScene().setFill(Color.TRANSPARENT);
        splashStage.initStyle(StageStyle.TRANSPARENT);
        // A missing splash.css ends execute with a NullPointerException before the stage is shown.
        splashStage.getScene().getStylesheets().add(Objects.requireNonNull(SplashPreloader.class.getResource("splash.css")).toExternalForm());
        splashStage.setWidth(640);
        splashStage.setHeight(480);
        splashStage.centerOnScreen();
        // Close the splash as soon as it loses focus
        splashStage.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) splashStage.close();
        });
        splashStage.show();

        DoubleProperty fill = splash.getProgressIndicator().progressProperty();
        // Progress goes from 0 to 1 over 300 ms, so the bar fills right after the window appears.
        Timeline timeline = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(fill, 0)),
                new KeyFrame(Duration.millis(300), new KeyValue(fill, 1)));
        timeline.play();
    }
}
