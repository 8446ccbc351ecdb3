/*
 * Wraps the operating system's desktop actions, picked using the build info. A scheme check routes
 * strings to the browser or to the file opener. Terminals run either a configured command or the
 * system default. Failures either propagate as IOException or, in the dialog variants, are logged
 * and shown.
 */
package ct.system;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;

import app.buildinfo.BuildInfo;
import app.desktop.DefaultDesktopActions;
import app.desktop.DesktopActions;

import ct.preferences.PreferenceStore.LauncherOptions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Opens URLs, files, folders and consoles on the desktop through the desktop actions of the
 * running operating system.
 */
@Slf4j
public class DesktopLauncher {

    private static final Pattern URL_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:(//|[^\\\\/]).*");

    private final BuildInfo buildInfo;
    @Getter
    private final DesktopActions desktop;

    public DesktopLauncher(BuildInfo buildInfo) {
        this.buildInfo = buildInfo;
        this.desktop = DefaultDesktopActions.forCurrentOs(buildInfo);
    }

    /**
     * Opens a URL in the browser, or a file or folder with the program the desktop has for it.
     */
    public void open(String path) throws IOException {
        if (URL_SCHEME.matcher(path).matches()) {
            desktop.openUri(path);
        } else {
            desktop.openFile(Path.of(path));
        }
    }

    /**
     * Like open(String); a failure is shown through the dialog service, or only logged without
     * one.
     */
    public void open(String url, DialogService dialogService) {
        try {
            open(url);
        } catch (IOException | RuntimeException e) {
            log.error("Could not open {}", url, e);
            if (dialogService != null) {
                dialogService.showError(null, translate("Could not open"), translate("Could not open %0: %1", url, e.getMessage()));
            }
        }
    }

    public void openUrl(String url) throws IOException {
        open(url);
    }

    public void openUrl(String url, DialogService dialogService) {
        open(url, dialogService);
    }

    /**
     * Opens a terminal in the folder: the configured terminal command with the given environment,
     * or the system's terminal when none is configured.
     */
    public void openConsole(Path dir, LauncherOptions options, Map<String, String> environment) throws IOException {
        String command = options.getTerminalCommand();
        if (command == null || command.isBlank()) {
            // A dialog service is fetched from the injector and passed along to the system
            // terminal opener.
            desktop.openTerminal(dir.toString(), Injector.instantiateModelOrService(DialogService.class));
            return;
        }
        // The command is split on whitespace with no quoting, so "wt -d ." becomes three arguments
        // and an argument containing spaces cannot be given.
        ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+")).directory(dir.toFile());
        // The given variables are added to the environment inherited from this process and
        // override matching entries.
        builder.environment().putAll(environment);
        // The process is started and not waited for; its exit status is never read.
        builder.start();
    }

    /**
     * Opens a folder in the file manager; for a file, the folder holding it.
     */
    public void openFolder(Path path, LauncherOptions options, Map<String, String> environment) throws IOException {
        if (Files.isDirectory(path)) {
            desktop.openFile(path);
        } else {
            // Also taken when the path does not exist, since isDirectory is false then.
            desktop.revealInFolder(path);
        }
    }

    /**
     * Creates the log folder, so that opening it or a file in it does not fail.
     */
    public void prepare() {
        try {
            // createDirectories does nothing for a folder that already exists.
            Files.createDirectories(DesktopActions.getLogsDir(buildInfo));
        } catch (IOException e) {
            log.error("Could not create the log folder", e);
        }
    }

    /**
     * Returns the build info the launcher was created with.
     */
    public BuildInfo getLogSettings() {
        return buildInfo;
    }
}
