/*
 * Builds a non-modal About dialog whose pane is loaded from the view's FXML by afterburner's
 * ViewLoader. The FXML's initialize fills the labels from the injected AppContext's build info and
 * binds the memory text to the app state. Each of the three link handlers takes a URL from the
 * same build info and hands it, with the dialog service, to the context's browser.
 */
package com.brabevex.kafkio.gui.help;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.gui.util.BaseDialog;

import app.buildinfo.BuildInfo;

import jakarta.inject.Inject;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;

/**
 * The About dialog: name, version and build of the application, the runtime it runs on, links to
 * the vendor's pages, and the latest JVM memory statistics.
 */
public class AboutDialogView extends BaseDialog<Void> {

    @FXML
    private ImageView logo;

    @FXML
    private Label nameLabel;

    @FXML
    private Label versionLabel;

    @FXML
    private Label buildDateLabel;

    @FXML
    private Label runtimeLabel;

    @FXML
    private TextArea memoryStats;

    @Inject
    private AppContext appContext;

    public AboutDialogView() {
        setTitle(translate("About KafkIO"));
        // Modality.NONE leaves the main window usable while the dialog is open.
        initModality(Modality.NONE);
        ViewLoader.view(this).load().setAsDialogPane(this);
    }

    @FXML
    private void initialize() {
        BuildInfo buildInfo = appContext.getBuildInfo();
        logo.setImage(IconLoader.getAppIcon());
        nameLabel.setText(buildInfo.getName());
        versionLabel.setText(translate("Version") + ": " + buildInfo.version.getVersion());
        buildDateLabel.setText(translate("Build date") + ": " + buildInfo.buildDate);
        // The JavaFX version falls back to "?" when the javafx.runtime.version system property is
        // absent.
        runtimeLabel.setText(String.format("Java %s, JavaFX %s, %s %s %s",
                BuildInfo.javaVersion, System.getProperty("javafx.runtime.version", "?"),
                BuildInfo.osName, BuildInfo.osVersion, BuildInfo.osArch));
        // The binding recomputes whenever the app state publishes a new sample. While the property
        // is still null the translated placeholder is shown, because Objects.toString returns its
        // second argument for null.
        memoryStats.textProperty().bind(Bindings.createStringBinding(
                () -> Objects.toString(appContext.getAppState().memoryStatsProperty().get(), translate("Not sampled yet")),
                appContext.getAppState().memoryStatsProperty()));
    }

    @FXML
    private void openVendor() {
        open(appContext.getBuildInfo().vendorUrl);
    }

    @FXML
    private void openChangeLog() {
        // The changelog link is not used as stored: the version object builds it from the
        // configured changelog URL.
        open(appContext.getBuildInfo().version.buildUrl(appContext.getBuildInfo().changeLogUrl));
    }

    @FXML
    private void openSupport() {
        open(appContext.getBuildInfo().supportUrl);
    }

    private void open(String url) {
        appContext.getBrowser().open(url, appContext.getDialogService());
    }
}
