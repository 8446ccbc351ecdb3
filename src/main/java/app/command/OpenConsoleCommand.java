/*
 * Menu command that opens a console on the application's logs directory, owned by the main stage;
 * prepareConsole runs first, then the directory is resolved from the log settings.
 */
package app.command;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.MainMenu;

import app.desktop.DesktopActions;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OpenConsoleCommand extends MenuCommand<OpenConsoleCommand> {

    private final AppContext context;

    public OpenConsoleCommand(MainMenu menu, AppContext context) {
        super(menu);
        this.context = context;
    }

    @Override
    public void execute() {

        context.prepareConsole();
        var logspath = DesktopActions.getLogsDir(context.getLogSettings());

        try {
            context.getDesktop().openConsole(logspath, context.getAppInfo().getName(), context.getStage());
        } catch (IOException e) {
            // The failure is only logged and not rethrown, so the caller never sees it.
            log.error("Could not open console", e);
        }
    }
}
