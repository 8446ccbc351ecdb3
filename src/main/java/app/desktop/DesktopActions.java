/*
 * Gives the desktop app one place to open URIs, files and terminals and to find its per-user
 * folders. Subclasses supply the four platform launches, and the concrete helpers here build on
 * them: for example, openLogsFolder resolves the folder with getLogsDir, creates it, then hands it
 * to openFile. The logs, config, ssl, data and named subfolders all come from the appdirs user
 * data directory, keyed by the name and author in the BuildInfo given to the constructor.
 */
package app.desktop;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.util.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;

import app.buildinfo.BuildInfo;
import ct.logging.AppLogger;

import javafx.stage.Stage;

import net.harawata.appdirs.AppDirsFactory;

import org.slf4j.LoggerFactory;

public abstract class DesktopActions {

    public abstract void openUri(String input) throws IOException;

    public abstract void revealInFolder(Path path) throws IOException;

    public abstract void openFile(Path path) throws IOException;

    public abstract void openTerminal(String path, DialogService dialogService) throws IOException;

    // Opens a terminal in the given folder
    public void openConsole(Path dir, String appName, Stage stage) throws IOException {
        // Creates the folder and any missing parents first, so the terminal never starts in a path
        // that does not exist; the DialogService comes from the afterburner injector.
        Files.createDirectories(dir);
        openTerminal(dir.toString(), Injector.instantiateModelOrService(DialogService.class));
    }

    // Shows the log folder in the file manager, creating it first
    public void openLogsFolder(String appName, Stage stage) throws IOException {
        Path logsDir = getLogsDir(appInfo);
        Files.createDirectories(logsDir);
        openFile(logsDir);
    }

    // Falls back to the user home when there is no "Documents" folder
    public Path getDocumentsDir() {
        Path home = getUserHome();
        Path documents = home.resolve("Documents");
        if (!Files.exists(documents)) {
            return home;
        }
        return documents;
    }

    public static Path getBinaryDir(Class<?> clazz) {
        try {
            // The code source location is either a jar file or a classes folder, so a jar yields
            // the folder that contains it and a folder is returned unchanged.
            Path path = Path.of(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(path) && path.getParent() != null) {
                return path.getParent();
            }
            return path;
        } catch (URISyntaxException e) {
            throw new RuntimeException("Could not establish binary directory", e);
        }
    }


    public static Path getUserHome() {
        return Path.of(System.getProperty("user.home"));
    }

    public static Path getLogsDir(BuildInfo appInfo) {
        return Path.of(AppDirsFactory.getInstance().getUserDataDir(appInfo.appDirAppName, "logs", appInfo.appDirAppAuthor));
    }

    public final Path getConfigDir() {
        return Path.of(AppDirsFactory.getInstance().getUserDataDir(appInfo.appDirAppName, "config", appInfo.appDirAppAuthor));
    }

    public final Path getSslDir() {
        return Path.of(AppDirsFactory.getInstance().getUserDataDir(appInfo.appDirAppName, "ssl", appInfo.appDirAppAuthor));
    }

    public final Path getDataDir() {
        // A null subfolder gives the bare application data directory that the other getters nest
        // under.
        return Path.of(AppDirsFactory.getInstance().getUserDataDir(appInfo.appDirAppName, null, appInfo.appDirAppAuthor));
    }

    public final Path getSubDir(String name) {
        return Path.of(AppDirsFactory.getInstance().getUserDataDir(appInfo.appDirAppName, name, appInfo.appDirAppAuthor));
    }

    public static String getHostname() {
        // Checks HOSTNAME, then COMPUTERNAME, then asks the network stack, so the first non-blank
        // value wins; if the local host cannot be resolved, it logs the error and returns
        // localhost.
        String hostname = System.getenv("HOSTNAME");
        if (TextUtils.isBlank(hostname)) {
            hostname = System.getenv("COMPUTERNAME");
        }
        if (TextUtils.isBlank(hostname)) {
            try {
                hostname = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                LoggerFactory.getLogger(AppLogger.class).info("Hostname not found. Using \"localhost\" as fallback.", e);
                hostname = "localhost";
            }
        }
        return hostname;
    }

    /**
     * Supplies the appdirs application name and author for every per-user path built by this
     * class.
     */
    private final BuildInfo appInfo;

    public DesktopActions(BuildInfo appInfo) {
        this.appInfo = appInfo;
    }
}
