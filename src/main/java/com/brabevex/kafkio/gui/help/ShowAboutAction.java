/*
 * Menu command that shows the About dialog; the view is built on first use and that same instance
 * is reused for every later call.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.MainMenu;

import app.command.MenuCommand;

public final class ShowAboutAction extends MenuCommand<ShowAboutAction> {

    private final MainMenu menu;
    private final DialogService dialogService;
    private final AppContext context;
    private AboutDialogView dialog;

    public ShowAboutAction(MainMenu menu, AppContext context) {
        super(menu);
        this.menu = menu;
        this.dialogService = context.getDialogService();
        this.context = context;
    }

    @Override
    public void execute() {
        if (dialog == null) {
            // The owner window is taken from the menu only at first use, so later calls keep that
            // owner.
            var owner = ToolbarButtons.windowOf(this.menu);
            dialog = context.getViewFactory().create(owner, AboutDialogView.class);
        }

        // showDialog is called on every execute, including when the dialog is already open.
        dialogService.showDialog(dialog);
    }
}
