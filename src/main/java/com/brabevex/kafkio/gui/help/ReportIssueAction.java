/*
 * Menu command that shows the issue-report dialog, building a fresh dialog view unless the
 * previous one is still on screen.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.MainMenu;
import com.brabevex.kafkio.gui.help.issues.report.IssueCreateDialogView;

import app.command.MenuCommand;

public final class ReportIssueAction extends MenuCommand<ReportIssueAction> {

    private final AppContext context;
    private IssueCreateDialogView dialog;

    public ReportIssueAction(MainMenu mainMenu, AppContext context) {
        super(mainMenu);
        this.context = context;
    }

    @Override
    public void execute() {
        // A click while the dialog is open does nothing. After the dialog closes, the next click
        // builds a new view instead of reusing the old one.
        if (dialog == null || !dialog.isShowing()) {
            dialog = context.getViewFactory().create(getWindow(), IssueCreateDialogView.class);
            context.getDialogService().showDialog(dialog);
        }
    }
}
