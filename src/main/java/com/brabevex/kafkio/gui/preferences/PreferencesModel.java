/*
 * Backs the preferences dialog by holding the general, network, Kafka and Kerberos tabs and
 * running import, export, reset and apply through the shared settings and dialog service.
 * applyChanges is the main path: it validates every tab, stores each tab's values, handles a
 * change of memory stick mode by copying chosen files and reloading the stored entries, then
 * saves, warns about restarts, rebuilds the frame's tables and reloads the tabs. refreshTabs goes
 * the other way, pushing the stored settings back into the tabs and the memory stick property, and
 * import, reset and apply all finish with it.
 */
package com.brabevex.kafkio.gui.preferences;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.FileChooserConfig;
import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.FileUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.KafkIoFrame;
import com.brabevex.kafkio.gui.preferences.general.GeneralTabView;
import com.brabevex.kafkio.gui.preferences.kafka.KafkaTabView;
import com.brabevex.kafkio.gui.preferences.kerberos.KerberosTabView;
import com.brabevex.kafkio.gui.preferences.memorystick.MemoryStickController;
import com.brabevex.kafkio.gui.preferences.memorystick.MemoryStickDialogView;
import com.brabevex.kafkio.gui.preferences.network.NetworkTabView;

import ct.config.RuntimeFlags;
import ct.filetypes.FileFilterTypes;
import ct.io.StorageLocation;
import ct.settings.AppSettings;
import ct.settings.SettingsFilterModel;
import ct.storage.SettingsLoader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.prefs.BackingStoreException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PreferencesModel extends GuiPlaceholder {

    /**
     * Holds the memory stick choice made in the dialog. It can differ from the stored preference
     * until applyChanges writes it, and refreshTabs resets it from the stored value.
     */
    private final ReadOnlyBooleanWrapper memoryStickMode = new ReadOnlyBooleanWrapper();
    private final SimpleBooleanProperty changed = new SimpleBooleanProperty();
    /**
     * The order of this list is the order in which tabs are validated, stored and refreshed.
     */
    private final ObservableList<PreferenceTab> tabs;
    private final KafkIoFrame frame;
    private final SettingsLoader settingsLoader;
    private final AppContext appContext;
    private final AppSettings settings;
    private final DialogService dialogs;

    public PreferencesModel(AppContext appContext, KafkIoFrame frame, SettingsLoader settingsLoader) {
        this.frame = frame;
        this.settingsLoader = settingsLoader;
        this.settings = appContext.getSettings();
        dialogs = appContext.getDialogService();
        this.appContext = appContext;

        tabs = FXCollections.observableArrayList(
                            appContext.getComponents().getInstance(GeneralTabView.class),
                            appContext.getComponents().getInstance(NetworkTabView.class),
                            appContext.getComponents().getInstance(KafkaTabView.class),
                            appContext.getComponents().getInstance(KerberosTabView.class));

        changed.set(!RuntimeFlags.restricted);

        appContext.getSettings().getPreferences().isMemoryStickMode();
    }

    /**
     * Each call returns a new list property that wraps this same list, so it shows the tabs in
     * their fixed order.
     */
    public final ObservableList<PreferenceTab> getTabs() {
        return new ReadOnlyListWrapper<>(tabs);
    }

    public final void importPreferences(Node ownerNode) {
        FileChooserConfig fileChooserConfig = new FileChooserConfig.Builder()
                .addFilters(FileFilterTypes.XML)
                .setInitialFilter(FileFilterTypes.XML)
                .setDirectory(settings.getPreferences().getExportDirectory()).build();

        // If the chooser is cancelled, nothing happens. After a successful import the tabs are
        // reloaded from the imported settings, but the user is still told a restart is needed.
        dialogs.chooseFile(fileChooserConfig).ifPresent(
            path -> {
                try {
                    settings.importFrom(path);
                    refreshTabs();
                    dialogs.showWarning(ToolbarButtons.windowOf(ownerNode), Localizer.translate("Import preferences"),
                            Localizer.translate("You must restart KafkIO for this to come into effect."));
                } catch (CtFxException e1) {
                    log.error("Error while importing preferences", e1);
                    dialogs.showException(ToolbarButtons.windowOf(ownerNode), Localizer.translate("Import preferences"), e1);
                }
            }
        );
    }

    public final void exportPreferences(Node ownerNode) {
        FileChooserConfig fileChooserConfig = new FileChooserConfig.Builder()
                .addFilters(FileFilterTypes.XML)
                .setInitialFilter(FileFilterTypes.XML)
                .setDirectory(settings.getPreferences().getExportDirectory()).build();

        dialogs.chooseDirectory(fileChooserConfig).ifPresent(
            path -> {
                try {
                    // Export first runs applyChanges so the current control values are validated
                    // and saved. If any tab fails validation nothing is exported, and the
                    // directory is remembered as the export path only after a successful export.
                    if (applyChanges(ownerNode)) {
                        settings.exportTo(path);
                        settings.getPreferences().setExportPath(path);
                    }
                } catch (CtFxException e1) {
                    log.warn(e1.getMessage(), e1);
                    dialogs.showException(ToolbarButtons.windowOf(ownerNode), Localizer.translate("Export preferences"), e1);
                }
            }
        );
    }

    public final void showFilterDialog(Node ownerNode) {
        PreferencesFilterDialogView dialog = new PreferencesFilterDialogView(new SettingsFilterModel(settings));
        // With no owner node the dialog is shown without an owner window.
        if(ownerNode != null) dialog.initOwner(ToolbarButtons.windowOf(ownerNode));
        dialogs.showCustomDialog(dialog);
    }

    public final void resetPreferences(Node ownerNode) {
        if(dialogs.confirmWithOptions(ToolbarButtons.windowOf(ownerNode), Localizer.translate("Reset preferences"),
                Localizer.translate("Are you sure you want to reset all settings to default values?"),
                Localizer.translate("Reset preferences"), Localizer.translate("Cancel"))) {
            try {
                settings.reset();
                dialogs.showWarning(ToolbarButtons.windowOf(ownerNode), Localizer.translate("Reset preferences"),
                        Localizer.translate("You must restart KafkIO for this to come into effect."));
            } catch (BackingStoreException e) {
                log.error("Error while resetting preferences", e);
                dialogs.showException(null, Localizer.translate("Reset preferences"), e);
            }
            // The tabs are reloaded even when the reset failed, so the controls show whatever the
            // settings now hold.
            refreshTabs();
        }
    }

    public final boolean applyChanges(Node ownerNode) {
        // Validate each of the settings before any changes are applied
        boolean allValid = true;
        // Validation stops at the first tab that fails, and nothing at all is stored unless every
        // tab passes.
        for (PreferenceTab tab : this.tabs) {
            if (!tab.validateSettings()) {
                allValid = false;
                break;
            }
        }

        if (!allValid)
            return false;

        List<String> restartWarnings = new ArrayList<>();

        // The stored mode is read before it is overwritten, so modeChanged compares the saved
        // preference with the dialog's choice. For example, stored false and chosen true gives
        // true.
        boolean prevMode = settings.getPreferences().isMemoryStickMode();
        boolean modeChanged = prevMode != memoryStickMode.get();

        settings.getPreferences().setMemoryStickMode(memoryStickMode.get());

        // write settings
        for (PreferenceTab tab : this.tabs) {
            tab.storeSettings();
            // Restart warnings from all tabs are gathered here and shown together in one dialog
            // after saving.
            restartWarnings.addAll(tab.getRestartWarnings());
        }

        // handle memory stick mode change
        if (modeChanged) {
            log.info("Memory stick mode switched to: {} ", memoryStickMode.get());

            MemoryStickDialogView memoryStickDialog = new MemoryStickDialogView(memoryStickMode);
            // If the dialog returns no controller, no files are copied and the storage location
            // and entries are left alone, although the new mode has already been written to the
            // preferences.
            Optional<MemoryStickController> controllerOpt = dialogs.showCustomDialog(memoryStickDialog);
            if (controllerOpt.isPresent()) {
                MemoryStickController controller = controllerOpt.get();

                // copy files
                controller.getFiles().forEach(file -> {
                    // Only files that are selected and need copying are copied. The first failed
                    // copy throws out of applyChanges before the storage location changes or the
                    // settings are saved.
                    if (file.isSelected() && file.isCopyRequired() && !FileUtil.copyFile(file.getSource(), file.getTarget()))
                        throw new RuntimeException("Could not copy file(s); Check logs for more details.");
                });

                // Storage is pointed at the configured path and name before the reload, so the
                // loader reads from the newly applied location.
                StorageLocation.apply(Path.of(settings.getStorage().getPath()), settings.getStorage().getName());

                appContext.getState().getEntries().clear();
                // The entries are cleared and then replaced with what the loader returns for the
                // chosen mode.
                appContext.getState().getEntries().setAll(settingsLoader.load(memoryStickMode.get()));
            }
        }

        // persist new settings
        settings.save();

        if (!restartWarnings.isEmpty()) {
            // Warnings are joined with a comma and a newline, then followed by a blank line and
            // the restart notice. For example, warnings A and B become "A," then "B" on the next
            // line, a blank line, then the notice.
            dialogs.showWarning(ToolbarButtons.windowOf(ownerNode), Localizer.translate("Restart required"),
                    String.join(",\n", restartWarnings) + "\n\n"
                            + Localizer.translate("You must restart KafkIO for this to come into effect."));
        }

        // The tables are rebuilt after saving so they pick up the changed settings.
        this.frame.setupAllTables();

        dialogs.showNotification(Localizer.translate("Preferences recorded"));

        refreshTabs();

        return true;
    }

    public final void refreshTabs() {
        // memoryStickMode is reset from the stored preference before the tabs reload, so anything
        // bound to it sees the saved mode.
        this.memoryStickMode.setValue(settings.getPreferences().isMemoryStickMode());
        for (PreferenceTab tab : this.tabs)
            tab.setValues();
    }

    public final BooleanProperty memoryStickProperty() {
        return this.memoryStickMode;
    }

    public final BooleanProperty changedProperty() {
        return this.changed;
    }

    public final boolean isRestorable() {
        return this.settings.isRestorable();
    }

}
