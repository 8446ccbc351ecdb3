package com.brabevex.kafkio.gui;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

import com.brabevex.kafkio.gui.icon.IconLoader;

import ct.keymap.KeyAction;

/**
 * Place to deal with the dialogue alert. Different types of dialogues,
 * such as confirmation dialogue, alarm dialogue, and modal
 */
public class AlertDialog extends Alert {

    /**
     * Create dialog with prescribed alert type
     *
     * @param alertType response alert type
     * @param modal     whether the dialog blocks the application
     */
    public AlertDialog(
                           AlertType alertType, boolean modal) {
        super(alertType);
        // Every constructor adds the app icon first. The icon-taking constructors then add their
        // own, so the window holds both.
        addIcon(IconLoader.getAppIcon());

        Stage dialogStage = getStage();

        // Closing the window by its frame runs the dialog's own close().
        dialogStage.setOnCloseRequest(actionEvent -> close());
        if (modal) {
            // Modality can only be set before the dialog is first shown, so it is fixed here in
            // the constructor.
            initModality(Modality.APPLICATION_MODAL);
        } else {
            initModality(Modality.NONE);
        }
        // The configured close key closes the stage directly, bypassing the dialog's close().
        dialogStage.getScene().setOnKeyPressed(keyEvent -> {
            if (AppIcons.getKeyBindings().matches(KeyAction.CLOSE, keyEvent)) {
                dialogStage.close();
            }
        });
    }

    public void setContent(Node n) {
        getDialogPane().setContent(n);
    }

    public AlertDialog(
                           AlertType alertType) {
        // Dialogs without an explicit flag are application-modal.
        this(alertType, true);
    }

    public AlertDialog(
            AlertType alertType,
            String title, boolean modal) {
        this(alertType, modal);
        setTitle(title);
    }

    public AlertDialog(AlertType alertType,
                           String title) {
        this(alertType);
        setTitle(title);
    }

    public AlertDialog(
            AlertType alertType,
            String title, Image icon) {
        this(alertType, title, true);
        addIcon(icon);
    }

    public AlertDialog(
            AlertType alertType,
            String title, Image icon, boolean modal) {
        this(alertType, title, modal);
        addIcon(icon);
    }

    /**
     * Add the custom <code>Image</code> icon to the window
     * @param icon <code>Image</code> icon to add
     */
    private void addIcon(Image icon) {
        getStage().getIcons().add(icon);
    }

    /**
     * Get the <code>Stage</code> object from the <code>DialogPane</code>
     * Used for <code>EventHandler</code> objects
     *
     * @return Current <code>Stage</code>
     */
    private Stage getStage() {
        return ((Stage) getDialogPane().getScene().getWindow());
    }
}
