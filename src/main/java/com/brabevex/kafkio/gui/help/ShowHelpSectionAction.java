/*
 * Menu command that, whatever its name suggests, runs an update check against the version held in
 * the given build info.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.kafkio.gui.MainMenu;

import app.command.MenuCommand;

public final class ShowHelpSectionAction extends MenuCommand<ShowHelpSectionAction> {

    private final app.buildinfo.BuildInfo page;
    private final com.brabevex.kafkio.gui.AppContext context;

    public ShowHelpSectionAction(MainMenu menu, app.buildinfo.BuildInfo page, com.brabevex.kafkio.gui.AppContext context) {
        super(menu);
        this.page = page;
        this.context = context;
    }

    @Override
    public void execute() {
        var currentVersion = this.page.version;
        // A new UpdateChecker is built on every execute, so no checker state carries over between
        // clicks.
        new UpdateChecker(currentVersion, this.context).checkForUpdates();
    }
}
