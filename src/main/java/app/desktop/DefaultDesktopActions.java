/*
 * Carries out desktop actions by starting operating system programs: on Windows through rundll32,
 * explorer and cmd, elsewhere through xdg-open and the first terminal program found on the PATH.
 * forCurrentOs chooses between this class and the Mac variant from the OS name. Started processes
 * are not waited for, so only a failure to start the program shows up as an IOException.
 */
package app.desktop;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.OsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import app.buildinfo.BuildInfo;

/**
 * Desktop actions for Linux and Windows: xdg-open and the first terminal found on the PATH on
 * Linux, explorer and cmd on Windows.
 */
public final class DefaultDesktopActions extends DesktopActions {

    private static final List<String> LINUX_TERMINALS = List.of(
            "x-terminal-emulator", "gnome-terminal", "konsole", "xfce4-terminal", "xterm");

    public DefaultDesktopActions(BuildInfo appInfo) {
        super(appInfo);
    }

    /**
     * The desktop actions of the running operating system.
     */
    public static DesktopActions forCurrentOs(BuildInfo appInfo) {
        // Any OS name starting with mac, in any case, goes to the Mac actions; all others, Windows
        // included, get this class.
        if (BuildInfo.osName.toLowerCase(Locale.ROOT).startsWith("mac")) {
            return new MacDesktopActions(appInfo);
        }
        return new DefaultDesktopActions(appInfo);
    }

    @Override
    public void openUri(String input) throws IOException {
        if (OsUtil.isWindows()) {
            // The url.dll handler opens the text with its registered program, in the same way for
            // web addresses and file paths.
            new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", input).start();
        } else {
            new ProcessBuilder("xdg-open", input).start();
        }
    }

    @Override
    public void revealInFolder(Path path) throws IOException {
        if (OsUtil.isWindows()) {
            // explorer /select,PATH opens the holding folder with the item highlighted.
            new ProcessBuilder("explorer", "/select," + path).start();
        } else {
            // xdg-open cannot select a file, so the folder holding it is opened
            Path folder = Files.isDirectory(path) || path.getParent() == null ? path : path.getParent();
            new ProcessBuilder("xdg-open", folder.toString()).start();
        }
    }

    @Override
    public void openFile(Path path) throws IOException {
        // A plain path goes to the same opener as a URI, so on Linux xdg-open picks the program
        // for the file's type.
        openUri(path.toString());
    }

    @Override
    public void openTerminal(String path, DialogService dialogService) throws IOException {
        ProcessBuilder builder;
        if (OsUtil.isWindows()) {
            // start opens the new console in a window of its own, and that console inherits the
            // working directory set below.
            builder = new ProcessBuilder("cmd", "/c", "start", "cmd.exe");
        } else {
            // The list is tried in order, so x-terminal-emulator wins whenever it is installed.
            String terminal = LINUX_TERMINALS.stream()
                    .filter(DefaultDesktopActions::onPath)
                    .findFirst()
                    .orElse(null);
            if (terminal == null) {
                String message = Localizer.translate("No terminal program found (tried %0).", String.join(", ", LINUX_TERMINALS));
                // Without a dialog service the caller gets the message as an exception; with one,
                // the user sees the message and the method returns without starting anything.
                if (dialogService == null) {
                    throw new IOException(message);
                }
                dialogService.showError(null, Localizer.translate("Open console"), message);
                return;
            }
            builder = new ProcessBuilder(terminal);
        }
        // The path becomes the terminal's working directory; a folder that does not exist makes
        // start throw an IOException.
        builder.directory(new File(path)).start();
    }

    private static boolean onPath(String program) {
        String pathVariable = System.getenv("PATH");
        if (pathVariable == null) {
            return false;
        }
        // PATH is split by the platform's separator, a colon on Linux; an unset PATH means no
        // terminal is found.
        for (String dir : pathVariable.split(File.pathSeparator)) {
            if (Files.isExecutable(Path.of(dir, program))) {
                return true;
            }
        }
        return false;
    }
}
