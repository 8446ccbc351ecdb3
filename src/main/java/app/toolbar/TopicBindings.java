package app.toolbar;

import app.topic.TopicService;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.beans.binding.BooleanBinding;

/**
 * PROVISIONAL (helper "messages"): issue 7's topic bindings, only the one the produce action
 * reads, until that version lands.
 */
public final class TopicBindings {

    private TopicBindings() {
    }

    public static BooleanBinding topicSelectedBinding(TopicService topicService, ClusterContext cluster) {
        return topicService.selectedTopicState(cluster).hasSelection();
    }
}
