/*
 * Implements the desktop actions for macOS by starting the system open command as a separate
 * process, without waiting for it or reading its output.
 */
package app.desktop;

import com.brabevex.common.javafx.gui.DialogService;

import java.io.IOException;
import java.nio.file.Path;

import app.buildinfo.BuildInfo;

public final class MacDesktopActions extends DesktopActions {

    public MacDesktopActions(BuildInfo appInfo) {
        super(appInfo);
    }

    @Override
    public final void openUri(String input) throws IOException {
        String[] args = new String[]{"/usr/bin/open", input};
        Runtime.getRuntime().exec(args);
    }

    @Override
    public final void revealInFolder(Path path) throws IOException {
        // The -R flag selects the item in Finder instead of opening it.
        String[] args = new String[]{"/usr/bin/open", "-R", path.toString()};
        Runtime.getRuntime().exec(args);
    }

    @Override
    public final void openFile(Path path) throws IOException {
        String[] args = new String[]{"/usr/bin/open", path.toString()};
        Runtime.getRuntime().exec(args);
    }

    @Override
    public final void openTerminal(String path, DialogService dialogService) throws IOException {
        // Finds open through the PATH rather than by absolute path, and -a Terminal makes the
        // Terminal application open the given folder.
        new ProcessBuilder("open", "-a", "Terminal", path).start();
    }
}
