/*
 * Builds the dialog from the injected AppSettings and BuildInfo: the source is the current config
 * folder, and the target is the storage that settings.storageOf picks for the mode's current
 * value. One check box per file is bound both ways to that file's selection, and files already
 * identical in the target are marked as such. The result converter returns the controller only for
 * the Switch button, and only after the target folder was created; otherwise it returns null.
 */
package com.brabevex.kafkio.gui.preferences.memorystick;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import app.buildinfo.BuildInfo;

import ct.logging.AppLogger;
import ct.settings.AppSettings;
import ct.settings.SettingsStorage;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

/**
 * Asks which settings files to take along when memory stick mode is switched on (into the folder
 * beside the program) or off (back into the user's folder). Gives the controller of the move, or
 * nothing when cancelled.
 */
@Slf4j
public class MemoryStickDialogView extends Dialog<MemoryStickController> {

    public MemoryStickDialogView(BooleanProperty memoryStickMode) {
        AppSettings settings = Injector.instantiateModelOrService(AppSettings.class);
        Path sourceDir = AppLogger.getPaths(Injector.instantiateModelOrService(BuildInfo.class)).getConfigDir();
        // The header below treats the property's value as the mode being switched to, so the
        // target is that mode's storage.
        SettingsStorage target = settings.storageOf(memoryStickMode.get());
        MemoryStickController controller = new MemoryStickController(sourceDir, Path.of(target.getPath()));

        setTitle(Localizer.translate("Memory stick mode"));
        setHeaderText(memoryStickMode.get()
                ? Localizer.translate("The settings will be kept beside the program, in %0", target.getPath())
                : Localizer.translate("The settings will be kept in your user folder, in %0", target.getPath()));

        VBox content = new VBox(6);
        content.getChildren().add(new Label(Localizer.translate("Copy these files from %0:", sourceDir)));
        for (MemoryStickController.FileEntry file : controller.getFiles()) {
            CheckBox checkBox = new CheckBox(file.getSource().getFileName().toString()
                    + (file.isCopyRequired() ? "" : " " + Localizer.translate("(already there)")));
            checkBox.selectedProperty().bindBidirectional(file.getSelectedProperty());
            content.getChildren().add(checkBox);
        }
        // With no files, Switch is still offered and this label says there is nothing to copy.
        if (controller.getFiles().isEmpty()) {
            content.getChildren().add(new Label(Localizer.translate("There are no settings files to copy.")));
        }
        getDialogPane().setContent(content);
        getDialogPane().setId("memory-stick-dialog");

        ButtonType move = new ButtonType(Localizer.translate("Switch"), ButtonBar.ButtonData.OK_DONE);
        getDialogPane().getButtonTypes().setAll(move, ButtonType.CANCEL);
        setResultConverter(button -> {
            // Cancel or closing the window gives null, as does a failure below.
            if (button != move) {
                return null;
            }
            try {
                controller.prepareTarget();
            } catch (IOException e) {
                log.error("Could not create the settings folder {}", controller.getTargetDir(), e);
                return null;
            }
            return controller;
        });
    }
}
