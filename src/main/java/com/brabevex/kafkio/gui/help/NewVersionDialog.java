/*
 * Builds a prompt that says a newer release exists and turns the button the user presses into an
 * UpdatePromptChoice. Three button types feed a result converter, and the download button is the
 * default. A hyperlink opens the change log for the latest version. Both the download choice and
 * the hyperlink save the settings before asking the browser helper to open a page.
 */
package com.brabevex.kafkio.gui.help;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import app.buildinfo.Version;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class NewVersionDialog extends BaseDialog<UpdatePromptChoice> {


    public NewVersionDialog(Version installedVersion,
                            Version latestVersion,
                            AppContext appContext) {
        setTitle(translate("New version available"));

        // The ButtonData values set where each button sits in the bar. CANCEL_CLOSE also makes
        // closing the window through its frame act like pressing "Remind me later".
        ButtonType ignore = new ButtonType(translate("Ignore this update"), ButtonBar.ButtonData.LEFT);
        ButtonType download = new ButtonType(translate("Download update"), ButtonBar.ButtonData.APPLY);
        ButtonType remindMeLater = new ButtonType(translate("Remind me later"), ButtonBar.ButtonData.CANCEL_CLOSE);

        getDialogPane().getButtonTypes().addAll(ignore, download, remindMeLater);

        // Only the ignore and download buttons map to their own choices. Every other outcome falls
        // into the else branch and yields REMIND_LATER. The download side effects run inside the
        // converter, so they happen as the dialog closes.
        setResultConverter(b -> {
            if (b == ignore) {
                return UpdatePromptChoice.IGNORE;
            }
            if (b == download) {

                appContext.getSettings().save();

                // open url to download the latest release
                appContext.getBrowser().open(appContext.getBuildInfo().downloadUrl, appContext.getDialogService());

                return UpdatePromptChoice.DOWNLOAD;
            } else {
                return UpdatePromptChoice.REMIND_LATER;
            }
        });

        // lookupButton only finds the node because the button types were added above. Making it
        // the default lets Enter pick the download choice.
        Button downloadButton = ((Button) getDialogPane().lookupButton(download));
        downloadButton.setDefaultButton(true);
        ControlHelper.setInfoPopOver(
                downloadButton,
                translate("This will take you to the download page; installing is simple and you won't lose any existing config."));
        ControlHelper.setInfoPopOver(
                ((Button) getDialogPane().lookupButton(ignore)),
                "You won't be notified again until a newer version is released.");

        Hyperlink whatsNew = new Hyperlink(translate("What's new?"));
        whatsNew.setOnAction(event -> {
            appContext.getSettings().save();
            // The change log address comes from the build info and is made version-specific by the
            // latest version, not the installed one.
            appContext.getBrowser().open(latestVersion.buildUrl(appContext.getBuildInfo().changeLogUrl),
                    appContext.getDialogService());
        });

        VBox box = new VBox(
                new Label(translate("A new version of KafkIO has been released.")),
                new Label(translate("Installed version") + ": " + installedVersion.getVersion()),
                new Label(translate("Latest version") + ": " + latestVersion.getVersion()),
                whatsNew);
        box.setSpacing(4.0);
        getDialogPane().setContent(box);
        getDialogPane().setPrefWidth(500.00);
        setResizable(false);
    }


}
