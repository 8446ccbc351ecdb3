/*
 * Connects the topics view to the application's cluster state for one cluster. It reads and adds
 * topic items through that state and opens the topic dialog over the view.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.dialogs.TopicDialog;

import java.util.Objects;

import javafx.collections.ObservableList;

import org.slf4j.LoggerFactory;

public class TopicsListController extends GuiPlaceholder {

    private final AppContext app;
    private final TopicsListView view;
    private final ClusterContext context;


    public TopicsListController(TopicsListView view, AppContext appContext, ClusterContext context) {
        this.view = view;
        this.context = context;
        this.app = Objects.requireNonNull(appContext);
    }

    /**
     * Returns the cluster state's list for this cluster, so changes made there show up to callers.
     */
    public final ObservableList<DumpSettings> getTopics() {
        return app.getClusterState().getTopicItems(context);
    }

    public final void add(DumpSettings topicSettings) {
        app.getClusterState().addTopic(context, topicSettings);
    }

    /**
     * A new dialog is created on each call, with the view passed in as its owner.
     */
    public final void openTopicDialog() {
        new TopicDialog(view, app, context).show();
    }

    static {
        LoggerFactory.getLogger(TopicsListController.class);
    }
}
