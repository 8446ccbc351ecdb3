/*
 * Keeps the main Stage behind a Lombok getter, and offers two static bringToFront overloads that
 * pass a dialog or a stage straight to DialogStageFactory.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.gui.DialogStageFactory;

import javafx.stage.Stage;

import lombok.Getter;

/**
 * Holds the main window's stage for the services that need it.
 */
@Getter
public class WindowHelper {

    private final Stage stage;

    public WindowHelper(Stage stage) {
        this.stage = stage;
    }

    public static void bringToFront(com.brabevex.kafkio.gui.util.BaseDialog<?> dialog) {
        DialogStageFactory.bringToFront(dialog);
    }

    public static void bringToFront(Stage stage) {
        DialogStageFactory.bringToFront(stage);
    }
}
