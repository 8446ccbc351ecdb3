/*
 * Derives toolbar bindings from the selected topic state that the topic service gives for a
 * cluster. Each binding lists that state as its dependency, so it recomputes when the selection
 * changes. compactOnly decides the two compaction bindings.
 */
package app.toolbar;

import app.topic.TopicService;

import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;

/**
 * Bindings on the selected topic of a cluster, for enabling the topic actions.
 */
public final class TopicBindings {

    private TopicBindings() {
    }

    public static BooleanBinding topicSelectedBinding(TopicService topicService, ClusterContext cluster) {
        return topicService.selectedTopicState(cluster).hasSelection();
    }

    /**
     * True unless the selected topic's cleanup policy is compact only.
     */
    public static BooleanBinding notCompactOnlyBinding(TopicService topicService, ClusterContext cluster) {
        var state = topicService.selectedTopicState(cluster);
        // With no topic selected the value is true, because the empty selection gives false before
        // negation.
        return Bindings.createBooleanBinding(() -> !state.get().map(TopicBindings::compactOnly).orElse(false), state);
    }

    /**
     * The text while the selected topic's cleanup policy is compact only, else empty.
     */
    public static StringBinding compactOnlyText(TopicService topicService, ClusterContext cluster, String text) {
        var state = topicService.selectedTopicState(cluster);
        // With no topic selected the text is empty.
        return Bindings.createStringBinding(() -> state.get().map(TopicBindings::compactOnly).orElse(false) ? text : "", state);
    }

    private static boolean compactOnly(DumpSettings topic) {
        // Only the plain COMPACT policy counts; any other policy value, or none, gives false.
        return topic.getCleanupPolicy() == CleanupPolicy.COMPACT;
    }
}
