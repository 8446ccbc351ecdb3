/*
 * Implements the DialogService with JavaFX and ControlsFX dialogs. Every dialog passes through
 * prepare, which picks the owner and sets the title, header, resizing and application icons;
 * alerts then put their message in the content. Methods without a result go through showLater, so
 * they run on the FX thread from whichever thread calls them. Methods that return an answer call
 * showAndWait directly, which JavaFX allows only on the FX thread. File and directory choosers and
 * notifications are always owned by the stage given at construction.
 */
package com.brabevex.kafkio.gui;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.common.javafx.gui.util.FileChooserConfig;
import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.kafkio.gui.cluster.topic.actions.RecreateTopicChoiceNode;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.gui.util.BaseDialog;

import ct.settings.AppSettings;
import ct.system.DesktopLauncher;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.Notifications;
import org.controlsfx.dialog.ExceptionDialog;

/**
 * The application's dialogs, owned by the given window or else by the main window. Methods
 * without a result may be called from any thread; the others block on the JavaFX thread until the
 * user answers.
 */
public class AppDialogService implements DialogService {

    /**
     * Fallback owner for dialogs and owner of every chooser and notification; it may not be
     * showing yet, which prepare checks.
     */
    private final Stage stage;

    public AppDialogService(Stage stage, DesktopLauncher document, AppSettings settings) {
        this.stage = stage;
    }

    @Override
    public Optional<String> askInput(Window window, String title, String message, String initialValue) {
        TextInputDialog dialog = new TextInputDialog(initialValue);
        prepare(dialog, window, title, message);
        // Empty when the user cancels or closes the dialog.
        return dialog.showAndWait();
    }

    @Override
    public Optional<String> askSecret(Window window, String title, String message, String prompt) {
        // Same as askChoice but with a masked field; both give an empty result on Cancel.
        return askText(window, title, message, prompt, new PasswordField());
    }

    @Override
    public Optional<String> askChoice(Window window, String title, String message, String defaultChoiceText) {
        return askText(window, title, message, defaultChoiceText, new TextField());
    }

    @Override
    public void showInfo(Window window, String title, String message) {
        showLater(() -> alert(Alert.AlertType.INFORMATION, window, title, message).showAndWait());
    }

    @Override
    public void showWarning(Window window, String title, String message) {
        showLater(() -> alert(Alert.AlertType.WARNING, window, title, message).showAndWait());
    }

    @Override
    public void showError(Window window, String title, String content) {
        showLater(() -> alert(Alert.AlertType.ERROR, window, title, content).showAndWait());
    }

    @Override
    public void showException(Window window, String title, Throwable throwable) {
        // The throwable's message becomes the header; a null message leaves the dialog without a
        // header.
        showExceptionWithDetail(window, title, throwable.getMessage(), throwable);
    }

    @Override
    public void showExceptionWithDetail(Window window, String title, String message, Throwable throwable) {
        showLater(() -> {
            ExceptionDialog dialog = new ExceptionDialog(throwable);
            prepare(dialog, window, title, message);
            dialog.showAndWait();
        });
    }

    @Override
    public void showExceptionWithNode(Window window, String s, Node root, Throwable e) {
        showLater(() -> {
            ExceptionDialog dialog = new ExceptionDialog(e);
            prepare(dialog, window, s, null);
            // The given node replaces the dialog's main content, with s as the title and no
            // header.
            dialog.getDialogPane().setContent(root);
            dialog.showAndWait();
        });
    }

    @Override
    public void showMessage(Window window, String message) {
        showInfo(window, translate("KafkIO"), message);
    }

    @Override
    public boolean confirm(Window owner, String title, String message) {
        Alert alert = alert(Alert.AlertType.CONFIRMATION, owner, title, message);
        // True only when OK is pressed; Cancel or closing the window gives false.
        return alert.showAndWait().filter(ButtonType.OK::equals).isPresent();
    }

    @Override
    public boolean confirmWithOptions(Window owner, String title, String message, String approveText, String closeText) {
        ButtonType approve = new ButtonType(approveText, ButtonBar.ButtonData.OK_DONE);
        ButtonType close = new ButtonType(closeText, ButtonBar.ButtonData.CANCEL_CLOSE);
        Alert alert = alert(Alert.AlertType.CONFIRMATION, owner, title, message);
        // setAll drops the default OK and Cancel buttons, so only the approve button yields true.
        alert.getButtonTypes().setAll(approve, close);
        return alert.showAndWait().filter(approve::equals).isPresent();
    }

    @Override
    public Object chooseRecreateTopic(Window owner, String title, RecreateTopicChoiceNode choiceNode, String okMsg, String cancelMsg, Function<Boolean, ?> resultConverter) {
        ButtonType ok = new ButtonType(okMsg, ButtonBar.ButtonData.OK_DONE);
        ButtonType cancel = new ButtonType(cancelMsg, ButtonBar.ButtonData.CANCEL_CLOSE);
        Dialog<Object> dialog = new Dialog<>();
        prepare(dialog, owner, title, null);
        dialog.getDialogPane().setContent(choiceNode);
        dialog.getDialogPane().getButtonTypes().setAll(ok, cancel);
        // The converter runs for both buttons, and closing the window counts as the cancel button.
        dialog.setResultConverter(button -> resultConverter.apply(button == ok));
        // If the converter returns null, the dialog result is empty and the converter is asked
        // again with false, so the caller always gets its own value for a refusal.
        return dialog.showAndWait().orElseGet(() -> resultConverter.apply(false));
    }

    @Override
    public void showDialog(BaseDialog dialog) {
        // A dialog that is already showing is raised instead of being shown a second time.
        if (dialog.isShowing()) {
            DialogStageFactory.bringToFront(dialog);
        } else {
            dialog.show();
        }
    }

    @Override
    public Optional<ButtonType> showAlert(Window window, Alert.AlertType warning, String title, String message, ButtonType... buttons) {
        Alert alert = alert(warning, window, title, message);
        // With no buttons given, the alert keeps the default buttons of its type.
        if (buttons.length > 0) {
            alert.getButtonTypes().setAll(buttons);
        }
        return alert.showAndWait();
    }

    @Override
    public <R> Optional<R> showCustomDialog(Dialog<R> dialog) {
        // An owner set by the caller is kept; the main stage is used only while it is showing.
        if (dialog.getOwner() == null && stage.isShowing()) {
            dialog.initOwner(stage);
        }
        return dialog.showAndWait();
    }

    @Override
    public Optional askWith(Window window, String title, String messageText, OptionsNode grid) {
        Dialog<ButtonType> dialog = new Dialog<>();
        prepare(dialog, window, title, messageText);
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        // A Dialog<ButtonType> without a converter yields the pressed button; on OK the filled-in
        // grid is returned for the caller to read.
        return dialog.showAndWait().filter(ButtonType.OK::equals).map(button -> grid);
    }

    @Override
    public void showNotification(String message) {
        // Shown on the FX thread and attached to the main stage.
        showLater(() -> Notifications.create()
                .owner(stage)
                .title(translate("KafkIO"))
                .text(message)
                .showInformation());
    }

    @Override
    public Optional<Path> chooseFile(FileChooserConfig config) {
        return choose(config, false);
    }

    @Override
    public Optional<Path> showSaveDialog(FileChooserConfig config) {
        return choose(config, true);
    }

    private Optional<Path> choose(FileChooserConfig config, boolean save) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(config.getTitle());
        config.getDirectory().map(Path::toFile).ifPresent(chooser::setInitialDirectory);
        chooser.getExtensionFilters().addAll(config.getFilters());
        if (config.getInitialFilter() != null) {
            // The initial filter is added when it is missing, so that the chooser can select it.
            if (!chooser.getExtensionFilters().contains(config.getInitialFilter())) {
                chooser.getExtensionFilters().add(config.getInitialFilter());
            }
            chooser.setSelectedExtensionFilter(config.getInitialFilter());
        }
        File file = save ? chooser.showSaveDialog(stage) : chooser.showOpenDialog(stage);
        // The selected filter is written back to the config even when the user cancels.
        config.setSelectedFilter(chooser.getSelectedExtensionFilter());
        // A cancelled chooser returns null, which becomes an empty Optional.
        return Optional.ofNullable(file).map(File::toPath);
    }

    @Override
    public Optional<Path> chooseDirectory(FileChooserConfig config) {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle(config.getTitle());
        config.getDirectory().map(Path::toFile).ifPresent(chooser::setInitialDirectory);
        return Optional.ofNullable(chooser.showDialog(stage)).map(File::toPath);
    }

    private Optional<String> askText(Window window, String title, String message, String prompt, TextField field) {
        field.setPromptText(prompt);
        // the prompt stays readable while the field has the focus
        field.setStyle("-fx-prompt-text-fill: -fx-text-base-color;");
        Dialog<String> dialog = new Dialog<>();
        prepare(dialog, window, title, null);
        dialog.getDialogPane().setContent(new VBox(8, new Label(message), field));
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        // Cancel maps to null, which showAndWait turns into an empty Optional; OK gives the
        // field's text, which may be empty.
        dialog.setResultConverter(button -> button == ButtonType.OK ? field.getText() : null);
        // Requested later because the field is not in a showing window until showAndWait has
        // opened the dialog.
        Platform.runLater(field::requestFocus);
        return dialog.showAndWait();
    }

    private Alert alert(Alert.AlertType type, Window window, String title, String message) {
        Alert alert = new Alert(type);
        // The header is cleared and the message goes into the content text instead.
        prepare(alert, window, title, null);
        alert.setContentText(message);
        return alert;
    }

    private void prepare(Dialog<?> dialog, Window window, String title, String header) {
        // A window passed in takes precedence over the main stage; an owner that is not showing is
        // skipped, which leaves the dialog unowned.
        Window owner = window != null ? window : stage;
        if (owner != null && owner.isShowing()) {
            dialog.initOwner(owner);
        }
        dialog.setTitle(title);
        dialog.setHeaderText(header);
        // All dialogs are resizable, so long messages and exception traces can be enlarged.
        dialog.setResizable(true);
        // The dialog can take the application icons only when its window is a Stage.
        if (dialog.getDialogPane().getScene().getWindow() instanceof Stage dialogStage) {
            dialogStage.getIcons().setAll(IconLoader.getAppIconImages());
        }
    }

    // dialogs may be asked for from background threads, e.g. by the uncaught exception handler
    private static void showLater(Runnable show) {
        // Runs inline on the FX thread and is otherwise queued with Platform.runLater, so callers
        // on other threads do not wait for the dialog to close.
        FxRunner.runOnFxThread(show);
    }
}
