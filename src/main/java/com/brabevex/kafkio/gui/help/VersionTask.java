/*
 * Runs one version lookup in the background and handles its outcome. call gathers usage numbers,
 * sends them through ApiClient and picks the newest release from the reply. The success handler
 * then does one of three things: reports that nothing is new, skips a release the user ignored, or
 * shows NewVersionDialog and records an ignore choice. A manual check differs from an automatic
 * one in three ways: errors are shown, "up-to-date" is announced, and an ignored release is still
 * offered.
 */
package com.brabevex.kafkio.gui.help;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import app.api.ApiClient;
import app.buildinfo.BuildInfo;
import app.buildinfo.Version;
import app.settings.IgnoredVersionStore;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.kafkio.gui.AppContext;

@Slf4j
public class VersionTask extends BackgroundTask {


    private final Version installedVersion;
    private final AppContext appContext;
    private final DialogService dialogService;
    private final boolean manualCheck;
    private final IgnoredVersionStore ignoredVersionStore;
    /**
     * Because the field is static, every task instance shares this dialog reference. A task that
     * finishes while another task's dialog is still open does nothing.
     */
    private static NewVersionDialog versionDialog;


    public VersionTask(final Version installedVersion,
                       final AppContext appContext,
                       final boolean manualCheck) {
        this.installedVersion = installedVersion;
        this.appContext = appContext;
        this.ignoredVersionStore = appContext.getSettings().getIgnoredVersionStore();
        this.dialogService = appContext.getDialogService();
        this.manualCheck = manualCheck;


        // Failures are always logged at debug level, but only a manual check opens an error
        // dialog.
        this.onError((error) -> {
            Exception ex = (Exception) error;
            if (manualCheck) {
                String headline = translate("Could not connect to the update server.");
                String hint = translate("Please check your network/proxy configuration.");
                dialogService.showExceptionWithDetail(
                        null,
                        translate("Error"),
                        headline + "\n" + hint,
                        ex);
            }
            log.debug("Could not connect to the update server.", ex);
        });


        this.onSuccess((result) -> {
            Optional<Version> latestVersion = (Optional<Version>) result;

            if (versionDialog != null && versionDialog.isShowing()) {
                log.info("Version dialog is already showing, not actioning");
                return;
            }

            // && binds tighter than ||, so this reads "no release found, or (it is the ignored
            // release and the check is automatic)". A manual check of an ignored release therefore
            // falls through and still offers it.
            if (latestVersion.isEmpty() ||
                    latestVersion.get().equals(ignoredVersionStore.getIgnored()) && !manualCheck) {
                // no latest version / ignore latest version
                if (manualCheck) {
                    dialogService.showNotification(translate("KafkIO %0 is already up-to-date", installedVersion.getVersion()));
                }
                return;
            }

            // a new version is available.. if either this is a manual check OR the ignoredVersionStore is enabled, show the update dialog
            if (manualCheck || appContext.getSettings().getIgnoredVersionStore().isEnabled()) {
                versionDialog = new NewVersionDialog(installedVersion, latestVersion.get(), appContext);
                // Closing without a result counts as REMIND_LATER, which leaves the ignored
                // version unchanged.
                UpdatePromptChoice choice = dialogService.showCustomDialog(versionDialog).orElse(UpdatePromptChoice.REMIND_LATER);
                if (UpdatePromptChoice.IGNORE.equals(choice)) {
                    ignoredVersionStore.ignore(latestVersion.get());
                }
            }

        });
    }


    @Override
    public final Object call() throws Exception {
        // this is always executed despite the 'ignore' option..
        boolean manualCheck = this.manualCheck;

        // The lookup below runs whether or not the store is enabled; only this log line depends on
        // it.
        if (appContext.getSettings().getIgnoredVersionStore().isEnabled()) {
            log.info("Checking for newer version...");
        }

        int launchCount = appContext.getUsage().getLaunchCount();
        int activeDays = appContext.getUsage().getActiveDays();

        long runtimeMillis = Duration.between(BuildInfo.startTime, Instant.now()).toMillis();

        VersionStats versionStats = new VersionStats.VersionStatsBuilder()
                .setRuntimeMillis(runtimeMillis)
                .setLaunchCount(launchCount)
                .setActiveDays(activeDays)
                .build();

        List<Version> versions = new ApiClient(appContext).fetchLatest(manualCheck, versionStats);
        // The returned value reaches the success handler, which casts it to Optional<Version>.
        return installedVersion.parseLatest(versions);
    }


    /**
     * Represents version usage stats that are collected.
     */
    @Getter
    @Builder(setterPrefix = "set")
    public static final class VersionStats {

        private final long runtimeMillis;
        private final int launchCount;
        private final int activeDays;
    }
}
