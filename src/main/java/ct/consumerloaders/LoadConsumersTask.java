/*
 * Lists every consumer group of one cluster on a background thread and replaces the cluster's
 * consumer list with the result. start builds the background task and hands it to the task runner
 * with a progress text over the view. On failure the error is logged and shown in a dialog on the
 * view's window, and the list stays untouched. On success the list and the selection are updated,
 * and a notification gives the group count.
 */
package ct.consumerloaders;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads all consumer groups of a cluster into its consumers list; the group selected before stays
 * selected under its new data.
 */
@Slf4j
public class LoadConsumersTask {

    private final Node view;
    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public LoadConsumersTask(Node view, AppContext appContext, ClusterContext clusterContext) {
        this.view = view;
        this.appContext = appContext;
        this.clusterContext = clusterContext;
    }

    public void start() {
        BackgroundTask<List<ConsumerGroup>> task = BackgroundTask
                .of(() -> appContext.getAdminClientProvider().forCluster(clusterContext).consumers().listGroups())
                .onError(e -> {
                    log.error("Could not load the consumer groups of {}", clusterContext.getIdName(), e);
                    appContext.getDialogService().showException(ToolbarButtons.windowOf(view),
                            Localizer.translate("Error retrieving consumer groups."), e);
                })
                .onSuccess(groups -> {
                    var data = appContext.getClusterData();
                    // Read before setAll because the new list holds new objects; the old selection
                    // is found again by group id only, and becomes null when that group is gone or
                    // nothing was selected.
                    String selected = data.getSelectedConsumer(clusterContext).get().map(ConsumerGroup::getGroupId).orElse(null);
                    data.getConsumers(clusterContext).setAll(groups);
                    data.setSelectedConsumer(clusterContext, groups.stream()
                            .filter(g -> g.getGroupId().equals(selected)).findFirst().orElse(null));
                    appContext.getDialogService().showNotification(Localizer.translate("Found %0 consumer groups", groups.size()));
                });
        appContext.getTaskRunner().run(view, Localizer.translate("Retrieving consumer groups..."), task, true);
    }
}
