/*
 * Opens the produce-message dialog for the topic selected at execution time. The command is
 * enabled only while a topic is selected. The second constructor attaches a record from the
 * messages table, which is passed to the dialog; the toolbar variant passes null.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;
import app.toolbar.TopicBindings;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.messages.table.TopicMessageTable;
import com.brabevex.kafkio.gui.cluster.topic.produce.TopicProduceMessageDialogView;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProduceMessageAction extends MenuCommand<ProduceMessageAction> {

    private final AppContext guiContext;
    private final DialogService dialogService;
    private final ClusterContext clusterContext;
    private RecordEntry message;

    public ProduceMessageAction(Node node, AppContext guiContext, ClusterContext clusterContext) {
        super(node);

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.dialogService = guiContext.dialogService();

        executable.bind(TopicBindings.topicSelectedBinding(guiContext.topicService(), clusterContext));

        message = null;
    }

    public ProduceMessageAction(TopicMessageTable node, AppContext guiContext, ClusterContext clusterContext, RecordEntry message) {
        this(node, guiContext, clusterContext);
        // Assigned after the delegated constructor, which sets message to null.
        this.message = message;
    }

    @Override
    public void execute() {
        DumpSettings selectedTopic = guiContext.topicService()
                .selectedTopicState(clusterContext)
                .getSelected()
                .orElse(null);

        // With no selection only a warning is logged and no dialog opens.
        if (selectedTopic != null) {
            TopicProduceMessageDialogView dialog = guiContext.viewFactory()
                    .createDialog(getWindow(), TopicProduceMessageDialogView.class, guiContext, clusterContext, selectedTopic, message);
            dialogService.showDialog(dialog);
        } else {
            log.warn("No topic selected");
        }
    }
}
