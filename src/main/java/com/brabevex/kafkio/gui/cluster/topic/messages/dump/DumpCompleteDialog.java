/*
 * Shows the result of a finished dump: the topic, the formatted record count and the read-only
 * output path. It offers buttons to open a terminal or the file's folder, or just to close. Every
 * button closes the dialog with true, and the two open buttons first act on the output file's
 * parent directory.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.dump;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;

import java.io.IOException;
import java.nio.file.Path;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DumpCompleteDialog extends BaseDialog<Boolean> {

    public DumpCompleteDialog(final Long records,
                              final String topic,
                              final Path path,
                              final AppContext app) {

        super();

        setTitle(Localizer.translate("Topic Dump Complete"));

        final ButtonType console, finish, folder;

        // The terminal and folder buttons both carry CANCEL_CLOSE button data, while Done carries
        // APPLY and is made the default button below.
        console = new ButtonType(Localizer.translate("Open Terminal"), ButtonBar.ButtonData.CANCEL_CLOSE);
        finish = new ButtonType(Localizer.translate("Done"), ButtonBar.ButtonData.APPLY);
        folder = new ButtonType(Localizer.translate("Open Folder"), ButtonBar.ButtonData.CANCEL_CLOSE);

        getDialogPane().getButtonTypes()
                .addAll(console, finish, folder);

        // The converter runs for whichever button closed the dialog and returns true in every
        // case, so the result does not tell which button was pressed.
        setResultConverter(btn -> {

            if (btn == console) {
                try {
                    app.getDocument().openConsole(path.getParent(), app.getPreferences().getLauncherOptions(), app.getEnvironment());
                } catch (final IOException e) {
                    // A failure to launch is only logged; the dialog still closes with true.
                    log.error("Could not open console", e);
                }
            } else if (btn == folder) {
                try {
                    app.getDocument().openFolder(path.getParent(), app.getPreferences().getLauncherOptions(), app.getEnvironment());
                } catch (final IOException e) {
                    log.error("Could not open folder", e);
                }
            }

            return true;
        });

        ((Button) getDialogPane().lookupButton(finish)).setDefaultButton(true);

        // The field is read-only, so the path can be selected and copied but not edited.
        final TextField field = new TextField(path.toString());
        field.setEditable(false);
        HBox.setHgrow(field, Priority.ALWAYS);

        final HBox pathLine = new HBox(
                new Label(Localizer.translate("File") + ":  "),
                field
        );
        pathLine.setAlignment(Pos.CENTER);

        final VBox vb = new VBox(
                new Label(Localizer.translate("Topic dump completed.")),
                new Label(Localizer.translate("Topic") + ":  " + topic),
                new Label(Localizer.translate("Records written") + ":  " + TextUtils.formatNumber(records)),
                pathLine
        );
        vb.setSpacing(8.0);
        vb.setAlignment(Pos.CENTER_LEFT);

        getDialogPane().setContent(vb);
        getDialogPane().setPrefWidth(500.0);
    }
}
