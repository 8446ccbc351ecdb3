/*
 * Contract for the GUI's modal interactions: text and secret input, info, warning and error
 * messages, exception reports, confirmations, choices, custom dialogs, notifications and file or
 * directory choosers, taking an owner Window where one applies. The default methods near the end
 * are aliases that forward to the abstract methods, so an implementation supplies only the
 * abstract ones and every alias behaves like its target.
 */
package com.brabevex.common.javafx.gui;

import com.brabevex.kafkio.gui.cluster.topic.actions.RecreateTopicChoiceNode;
import com.brabevex.kafkio.gui.util.BaseDialog;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.stage.Window;

import com.brabevex.common.javafx.gui.util.FileChooserConfig;

public interface DialogService {

    Optional<String> askInput(Window window, String title, String message, String initialValue);

    Optional<String> askSecret(Window window, String title, String message, String prompt);

    void showInfo(Window window, String title, String message);

    void showWarning(Window window, String title, String message);

    void showError(Window window, String title, String content);

    void showException(Window window, String title, Throwable throwable);

    /*
    * Show exception with custom details
    * */
    void showExceptionWithDetail(Window window, String title, String message, Throwable throwable);

    /*
    * Show exception with node
    * */
    void showExceptionWithNode(Window window, String s, Node root, Throwable e);

    void showMessage(Window window, String message);

    boolean confirm(Window owner, String title, String message);

    boolean confirmWithOptions(Window owner, String title, String message, String approveText, String closeText);

    /**
     * resultConverter maps a Boolean to the returned value, so the result type is whatever the
     * caller's converter produces and callers cast the Object.
     */
    Object chooseRecreateTopic(Window owner, String title, RecreateTopicChoiceNode choiceNode, String okMsg, String cancelMsg, Function<Boolean, ?> resultConverter);

    Optional<String> askChoice(Window window, String title, String message, String defaultChoiceText);

    void showDialog(BaseDialog dialog);

    /**
     * The parameter named warning carries any AlertType, not only WARNING.
     */
    Optional<ButtonType> showAlert(Window window, Alert.AlertType warning, String title, String message, ButtonType... buttons);

    <R> Optional<R> showCustomDialog(Dialog<R> dialog);

    /**
     * Returns a raw Optional, so callers must cast its content.
     */
    Optional askWith(Window window, String title, String messageText, com.brabevex.kafkio.gui.OptionsNode grid);

    void showNotification(String message);

    Optional<Path> chooseFile(FileChooserConfig config);

    Optional<Path> chooseDirectory(FileChooserConfig config);

    // Other names the views call these by.

    default void showError(Window window, String title, Throwable throwable) {
        showException(window, title, throwable);
    }

    /**
     * Same target as showErrorDialog below; both pass the message on as detail text alongside the
     * throwable.
     */
    default void showError(Window window, String title, String message, Throwable throwable) {
        showExceptionWithDetail(window, title, message, throwable);
    }

    default void showErrorDialog(Window window, String title, String message, Throwable throwable) {
        showExceptionWithDetail(window, title, message, throwable);
    }

    /**
     * Five-argument confirm overload that forwards to confirmWithOptions.
     */
    default boolean confirm(Window owner, String title, String message, String approveText, String closeText) {
        return confirmWithOptions(owner, title, message, approveText, closeText);
    }

    default boolean showConfirmation(Window owner, String title, String message) {
        return confirm(owner, title, message);
    }

    /**
     * showWindow and show both route to showDialog, so an implementation's showDialog decides the
     * behaviour of all three.
     */
    default void showWindow(BaseDialog dialog) {
        showDialog(dialog);
    }

    default void show(BaseDialog dialog) {
        showDialog(dialog);
    }

    /**
     * Open-file aliases route to chooseFile, and the save aliases route to showSaveDialog, which
     * has no default and must be implemented.
     */
    default Optional<Path> showOpenDialog(FileChooserConfig config) {
        return chooseFile(config);
    }

    /**
     * Asks for a file to write to, which need not exist yet.
     */
    Optional<Path> showSaveDialog(FileChooserConfig config);

    default Optional<Path> showOpenFileDialog(FileChooserConfig config) {
        return chooseFile(config);
    }

    default Optional<Path> showSaveFileDialog(FileChooserConfig config) {
        return showSaveDialog(config);
    }
}
