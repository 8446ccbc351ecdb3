/*
 * Routes user feedback to one of two channels: the injected DialogService for errors, info and
 * notifications, and the SLF4J log for status lines. Every method except showStatus hands straight
 * to the dialog service, and showStatus never puts anything on screen.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.gui.DialogService;

import javafx.stage.Window;

import lombok.extern.slf4j.Slf4j;

/**
 * Tells the user how background work went: errors and confirmations in dialogs, passing status in
 * the log.
 */
@Slf4j
public class Notifier {

    private final DialogService dialogs;

    public Notifier(DialogService dialogs) {
        this.dialogs = dialogs;
    }

    public void showError(Window window, String title, Throwable error) {
        dialogs.showException(window, title, error);
    }

    public void showError(Window window, String title, String message, Throwable error) {
        dialogs.showExceptionWithDetail(window, title, message, error);
    }

    public void showInfo(Window window, String title, String message) {
        dialogs.showInfo(window, title, message);
    }

    public void showStatus(String message) {
        log.info(message);
    }

    public void showMessage(String message) {
        dialogs.showNotification(message);
    }
}
