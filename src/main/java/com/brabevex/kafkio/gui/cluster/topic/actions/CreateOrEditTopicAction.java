/*
 * Opens the create-topic dialog, or the edit dialog for the selected topic when constructed with
 * edit true. It remembers the dialog it opened under each key, so a second request brings the
 * still-showing dialog to front instead of opening another one.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;
import app.toolbar.TopicBindings;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.gui.cluster.topic.create.TopicCreateUpdateDialogView;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CreateOrEditTopicAction extends MenuCommand<CreateOrEditTopicAction> {

    private final AppContext guiContext;
    private final DialogService dialogService;
    private final ClusterContext clusterContext;
    private final boolean edit;
    // open dialogs by topic name, or "create" for the create dialog
    private final Map<String, TopicCreateUpdateDialogView> openDialogs;

    public CreateOrEditTopicAction(Node owner, AppContext guiContext, ClusterContext clusterContext, boolean edit) {
        super(owner);

        this.openDialogs = new HashMap<>();
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.dialogService = guiContext.dialogService();

        // Only the edit variant depends on a selection; the create variant's enablement is left as
        // the superclass sets it.
        if (edit) {
            executable.bind(TopicBindings.topicSelectedBinding(guiContext.topicService(), clusterContext));
        }

        this.edit = edit;
    }

    @Override
    public void execute() {
        DumpSettings selectedTopic = guiContext.topicService().selectedTopicState(clusterContext)
                .getSelected()
                .orElse(null);

        String dialogKey;
        // For example, edit with "orders" selected gives the key "orders". Create gives "create",
        // and edit with nothing selected also gives "create".
        if (selectedTopic == null || !edit) {
            dialogKey = "create";
        } else {
            dialogKey = selectedTopic.getName();
        }

        TopicCreateUpdateDialogView currentDialog = openDialogs.get(dialogKey);
        // A dialog that has been closed is replaced by a new one under the same key.
        if (currentDialog != null && currentDialog.isShowing()) {
            WindowHelper.bringToFront(currentDialog);
            return;
        }

        // The dialog receives the edit flag and the cluster context, not the topic itself.
        TopicCreateUpdateDialogView dialog = guiContext.viewFactory().createDialog(getWindow(), TopicCreateUpdateDialogView.class, clusterContext, edit);
        dialogService.showDialog(dialog);

        openDialogs.put(dialogKey, dialog);
    }
}
