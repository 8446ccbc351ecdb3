/*
 * Menu command that asks the desktop helper to open the logs folder for the application name, with
 * the main stage as owner; an IOException is logged rather than propagated.
 */
package app.command;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.MainMenu;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OpenLogsCommand extends MenuCommand<OpenLogsCommand> {

    private final AppContext context;

    public OpenLogsCommand(MainMenu menu, AppContext context) {
        super(menu);
        this.context = context;
    }

    @Override
    public void execute() {
        try {
            context.getDesktop().openLogsFolder(context.getAppInfo().getName(), context.getStage());
        } catch (IOException e) {
            log.error("Could not open logs folder", e);
        }
    }

}
