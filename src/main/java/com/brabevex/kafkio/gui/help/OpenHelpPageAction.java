/*
 * Menu command that opens a help page in the system browser. The URL is the configured base URL
 * followed directly by the page name with no separator added, so the base must already end with
 * any needed slash.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;

import ct.system.DesktopLauncher;
import app.command.MenuCommand;
import ct.help.HelpPage;

import javafx.scene.Node;

public final class OpenHelpPageAction extends MenuCommand<OpenHelpPageAction> {

    private final HelpPage page;
    private final AppContext context;

    public OpenHelpPageAction(Node menu, HelpPage page, AppContext context) {
        super(menu);
        this.page = page;
        this.context = context;
    }

    @Override
    public void execute() {
        DesktopLauncher browser = this.context.getBrowser();
        String baseUrl = this.context.getConfig().baseUrl;
        DialogService dialogService = this.context.getDialogService();
        // Usage is recorded before the browser call, so it is counted even when opening the page
        // fails.
        this.context.getSettings().recordUsage();
        browser.open(baseUrl + page.getPageName(), dialogService);
    }
}
