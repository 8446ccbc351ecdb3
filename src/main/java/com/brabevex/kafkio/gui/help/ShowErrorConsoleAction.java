/*
 * Menu command that opens the error console; its view is created once and reused, and it is shown
 * only when it is not already visible.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.errorconsole.ErrorConsoleView;

import app.command.MenuCommand;
import ct.view.ViewFactory;

import javafx.scene.Node;

public final class ShowErrorConsoleAction extends MenuCommand<ShowErrorConsoleAction> {

    private final DialogService dialogService;
    private final ViewFactory viewFactory;
    private ErrorConsoleView console;

    public ShowErrorConsoleAction(Node menu, DialogService dialogService, ViewFactory viewFactory) {
        super(menu);
        this.dialogService = dialogService;
        this.viewFactory = viewFactory;
    }

    @Override
    public void execute() {
        // The console is created lazily with getWindow() as owner, and that single view then
        // persists across openings.
        if (console == null)
            console = viewFactory.create(getWindow(), ErrorConsoleView.class);
        if (!console.isShowing())
            dialogService.showDialog(console);
    }
}
