package com.brabevex.kafkio.gui.cluster.topic;


import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.topic.actions.ClearTopicMessagesAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.CreateOrEditTopicAction;
import com.brabevex.kafkio.gui.cluster.topic.actions.DeleteTopicAction;
import app.command.NotAvailableCommand;
import com.brabevex.kafkio.gui.cluster.topic.actions.RecreateTopicAction;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.MenuAction;
import ct.menu.SummaryHelper;

import javafx.geometry.Orientation;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;

/**
 * Toolbar for the topic pane; each button's action binds its own enabled state to the topic
 * selection of this cluster.
 */
public class TopicsToolBar extends ToolBar {

    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    public TopicsToolBar(AppContext guiContext, ClusterContext clusterContext) {
        this.setId("topicsToolBar");

        // Both fields must be set before createItems, because every action is built with them.
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        createItems();
    }

    private void createItems() {
        final var summaryHelper = new SummaryHelper(AppIcons.instance());

        // Separators split the items into three groups: messages, changes to the selected topic,
        // and creating a new topic.
        getItems().addAll(
            summaryHelper.button("topicProduceMsgBtn", MenuAction.TOPIC_PRODUCE_MESSAGE,
                new NotAvailableCommand(this)),

            summaryHelper.buttonWithHint("topicClearMessagesBtn", MenuAction.TOPIC_CLEAR_MESSAGES,
                new ClearTopicMessagesAction(this, guiContext, this.clusterContext)),

            new Separator(Orientation.VERTICAL),

            summaryHelper.button("topicEditBtn", MenuAction.TOPIC_EDIT_SETTINGS,
                new CreateOrEditTopicAction(this, guiContext, this.clusterContext, true)),

            summaryHelper.button("topicRecreateBtn", MenuAction.TOPIC_RECREATE,
                new RecreateTopicAction(this, guiContext, this.clusterContext)),

            summaryHelper.button("topicRemoveBtn", MenuAction.TOPIC_DELETE,
                new DeleteTopicAction(this, guiContext, this.clusterContext)),

            new Separator(Orientation.VERTICAL),

            summaryHelper.accentButton(MenuAction.TOPIC_CREATE,
                new CreateOrEditTopicAction(this, guiContext, this.clusterContext, false))
        );

        // Both style classes are added after the items, on the toolbar itself.
        this.getStyleClass().add("mainToolbar");
        this.getStyleClass().add("tab-content-toolbar");
    }
}
