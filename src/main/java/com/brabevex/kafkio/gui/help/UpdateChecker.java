package com.brabevex.kafkio.gui.help;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import app.buildinfo.Version;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.kafkio.gui.AppContext;

/**
 * Starts manual update checks and schedules the automatic ones.
 */
@Slf4j
public class UpdateChecker {


    private final Version versionInfo;
    private final AppContext appContext;
    private final TaskRunner scheduler;
    /**
     * Static, so repeated calls to scheduleChecks schedule checks only once per process, even
     * across several UpdateChecker instances.
     */
    private static boolean scheduled = false;


    /**
     * Checks for newer versions of this application.
     * Displays a dialog if newer, is available.
     *
     * @param versionInfo Version application info
     */
    public UpdateChecker(final Version versionInfo, AppContext appContext) {
        this.versionInfo = Objects.requireNonNull(versionInfo);
        this.scheduler = Objects.requireNonNull(appContext.getTaskRunner());
        this.appContext = appContext;
    }


    /**
     * Triggers a manual check. This will contact the server immediately and ask for a newer version.
     * Dialog will be displayed as necessary.
     */
    public final void checkForUpdates() {
        // true marks a manual check, so errors and "up-to-date" results are shown to the user.
        appContext.getBusyIndicator().runWithProgress(
                "Checking for updates...",
                new VersionTask(versionInfo, appContext, true));
    }


    /**
     * Schedules the checker to fetch the latest version automatically.
     */
    public final void scheduleChecks() {

        if (!scheduled) {
            scheduled = true;

            // A one-off check runs 30 seconds after scheduling.
            VersionTask task_initial = new VersionTask(versionInfo, appContext, false);
            this.scheduler.schedule(task_initial, 30, TimeUnit.SECONDS);

            // repeat every 24 hours....
            VersionTask task = new VersionTask(versionInfo, appContext, false);
            // The task reschedules itself each time it finishes, which keeps the 86400 s (24 h)
            // cycle going after the first run.
            task.onFinished(() -> {
                this.scheduler.schedule(task, 86400, TimeUnit.SECONDS);
            });
            this.scheduler.schedule(task, 86400, TimeUnit.SECONDS);
        } else {
            log.info("Update version check already scheduled.");
        }
    }
}
