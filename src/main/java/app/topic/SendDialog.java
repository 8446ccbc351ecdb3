/*
 * Refetches one topic on a background task and writes the result into the shared cluster state. On
 * success the fresh topic goes into the state through addTopic, in place of the listed one. When
 * the failure's cause is an UnknownTopicOrPartitionException, the topic is removed from the state
 * instead. Any other failure is logged and shown in an exception dialog over the window of the
 * owner node given to the constructor. show only delegates to refresh.
 */
package app.topic;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;

/**
 * Reads one topic of a cluster again and puts it in place of the listed one, or removes it from
 * the list when it is gone.
 */
@Slf4j
public class SendDialog {

    private final Node owner;
    private final AppContext context;
    private final ClusterContext cluster;
    private final String topicName;

    public SendDialog(Node owner, AppContext context, ClusterContext cluster, String topicName) {
        this.owner = owner;
        this.context = context;
        this.cluster = cluster;
        this.topicName = topicName;
    }

    /**
     * Reads the topic again when messages are sent to it, so the list shows its new count.
     */
    public void show(Node owner) {
        refresh();
    }

    public void refresh() {
        // getValue unwraps the FetchResult, so the success handler receives the topic model itself
        // rather than the labelled result.
        var task = BackgroundTask.of(() -> context.kafka().fetchTopic(cluster, topicName).getValue())
                .onSuccess(topic -> context.getClusterState().addTopic(cluster, topic))
                .onError(e -> {
                    // Only the exception's cause is examined. A cause showing the topic is gone
                    // counts as an expected outcome: the topic is dropped from the list without
                    // any dialog.
                    if (e.getCause() instanceof UnknownTopicOrPartitionException) {
                        context.getClusterState().removeTopic(cluster, topicName);
                    } else {
                        log.error("Could not refresh topic {}", topicName, e);
                        context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(owner),
                                Localizer.translate("Refresh topic"),
                                Localizer.translate("Could not refresh topic %0.", topicName), e);
                    }
                });
        // Nothing runs until the task is submitted; the handlers fire later, once the fetch
        // completes.
        context.getTaskRunner().submit(task);
    }
}
