/*
 * Opens the variable-substitution example dialog from a menu command and keeps at most one such
 * dialog per command instance. If the dialog from an earlier run is still showing, it is brought
 * to the front. Otherwise a new dialog stage is built around a fresh example view owned by the
 * command's owner node.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce.variables;

import app.command.MenuCommand;

import com.brabevex.common.javafx.gui.CloseLinkedStage;
import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.WindowHelper;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OpenVariablesExampleAction extends MenuCommand<OpenVariablesExampleAction> {
    private final AppContext context;
    /**
     * Last dialog created by this command, kept so that a repeated execute can reuse it while it
     * is still showing.
     */
    private CloseLinkedStage dialogStage;

    public OpenVariablesExampleAction(Node node, AppContext context) {
        super(node);
        this.context = context;
    }

    @Override
    public void execute() {
        DialogStageFactory dialogStageFactory = context.getDialogStageFactory();
        if(this.dialogStage != null && this.dialogStage.isShowing()) {
            WindowHelper.bringToFront(this.dialogStage);
        }
        else {
              this.dialogStage = dialogStageFactory.createDialogStage(context.getViewFactory().create(VariablesExampleView.class, context).owner(this.getOwner()));
        }
    }
}
