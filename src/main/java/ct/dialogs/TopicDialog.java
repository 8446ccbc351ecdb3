/*
 * show fetches the cluster's topics through the topic admin on a background thread that the task
 * runner starts over the view. A success stores the topics in the cluster state for that cluster.
 * A failure is logged with the cluster's id name and shown with its detail in a dialog on the
 * view's window, and the stored topics stay as they were.
 */
package ct.dialogs;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.TopicsListView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads all topics of the cluster into its topic list, masking the list while it runs.
 */
@Slf4j
public class TopicDialog {

    private final TopicsListView view;
    private final AppContext context;
    private final ClusterContext cluster;

    public TopicDialog(TopicsListView view, AppContext context, ClusterContext cluster) {
        this.view = view;
        this.context = context;
        this.cluster = cluster;
    }

    public void show() {
        // Nothing runs until the task runner starts the task below; each call to show builds and
        // runs a new task.
        var task = BackgroundTask.of(() -> context.topicAdmin().fetchTopics(cluster))
                .onSuccess(topics -> context.getClusterState().setTopics(cluster, topics))
                .onError(e -> {
                    log.error("Could not read the topics of {}", cluster.getIdName(), e);
                    context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(view),
                            Localizer.translate("Topics"),
                            Localizer.translate("Could not read the topics of the cluster."), e);
                });
        context.getTaskRunner().run(view, Localizer.translate("Loading topics..."), task, true);
    }
}
