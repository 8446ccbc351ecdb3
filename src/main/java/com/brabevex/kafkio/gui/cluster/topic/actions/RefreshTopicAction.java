/*
 * Refreshes one topic through a SendDialog built on the owner node. The topic is either fixed by
 * the second constructor or looked up from the current selection at execution time.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;
import app.topic.SendDialog;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.TopicListTable;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RefreshTopicAction extends MenuCommand<RefreshTopicAction> {

    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    // fixed topic to refresh; when null the currently selected topic is used
    private DumpSettings selectedTopic;

    public RefreshTopicAction(TopicListTable topicListTable, AppContext guiContext, ClusterContext clusterContext) {
        super(topicListTable);

        this.selectedTopic = null;
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
    }

    public RefreshTopicAction(Node container, AppContext guiContext, ClusterContext clusterContext, DumpSettings topic) {
        super(container);

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;

        this.selectedTopic = topic;
    }


    @Override
    public void execute() {
        DumpSettings topic;
        // The first constructor leaves the field null, so that variant always follows the
        // selection at execution time.
        if (selectedTopic == null) {
            topic = guiContext.topicService()
                    .selectedTopicState(clusterContext)
                    .getSelected()
                    .orElse(null);
        } else {
            topic = selectedTopic;
        }

        if (topic != null) {
            new SendDialog(getOwner(), guiContext, clusterContext, topic.getName()).refresh();
        } else {
            // Only logged; no topic is refreshed.
            log.warn("No topic selected for refresh");
        }
    }
}
