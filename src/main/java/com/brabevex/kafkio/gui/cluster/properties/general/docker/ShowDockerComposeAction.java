/*
 * Menu command that opens the sample Docker Compose dialog, or brings the dialog to the front when
 * it is still showing. The last dialog opened is kept in a field between executions, which is how
 * a second copy is avoided.
 */
package com.brabevex.kafkio.gui.cluster.properties.general.docker;

import com.brabevex.common.javafx.gui.CloseLinkedStage;
import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.WindowHelper;

import app.command.MenuCommand;

import javafx.scene.Node;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ShowDockerComposeAction extends MenuCommand<ShowDockerComposeAction> {

    private final AppContext app;
    private CloseLinkedStage dialog;

    public ShowDockerComposeAction(Node owner, AppContext app) {
        super(owner);
        this.app = app;
    }

    @Override
    public void execute() {
        DialogStageFactory dialogStageFactory = app.getDialogStageFactory();
        // The cast assumes the returned CloseLinkedStage is a Stage. A dialog that has been closed
        // falls through and is replaced by a new one.
        if (dialog != null && ((Stage) dialog).isShowing()) {
            WindowHelper.bringToFront(dialog);
            return;
        }

        // The view is created through the app's view factory with the app context and given this
        // command's owner node.
        dialog = dialogStageFactory.show(
                app.getViewFactory()
                        .create(SampleDockerComposeView.class, app)
                        .owner(getOwner())
        );
    }

}
