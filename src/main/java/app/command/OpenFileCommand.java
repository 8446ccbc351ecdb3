/*
 * Menu command that opens the newest log file through the launcher, falling back to the logs
 * directory itself when no matching file is found.
 */
package app.command;

import com.brabevex.common.util.FileUtil;

import app.desktop.DesktopActions;
import ct.system.DesktopLauncher;
import app.settings.ServerProfile;

import java.io.IOException;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OpenFileCommand extends MenuCommand<OpenFileCommand> {

    private final DesktopLauncher document;
    private final ServerProfile profile;

    public OpenFileCommand(Node owner, DesktopLauncher document, ServerProfile profile) {
        super(owner);
        this.document = document;
        this.profile = profile;
    }

    @Override
    public void execute() {
        try {
            document.prepare();
            var logspath = DesktopActions.getLogsDir(document.getLogSettings());
            var file = FileUtil.findLatestFile(logspath, document.getLogSettings().logFileName);
            // A null from findLatestFile means no file matched logFileName, so the directory path
            // is opened instead.
            var path = file != null ? file.toString() : logspath.toString();
            document.open(path);
        } catch (IOException e) {
            // Any IOException from preparing, searching or opening is logged and swallowed.
            log.error("Could not open file", e);
        }
    }

}
