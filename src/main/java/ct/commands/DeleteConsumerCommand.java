/*
 * Backs a command that is enabled while the cluster has a selected consumer group. It takes that
 * selection's group id, asks for confirmation and deletes the group through the cluster's admin
 * client in a background task. On success it passes null for that group to replaceConsumer in the
 * cluster data and shows a notification; on failure it logs and shows the error. If nothing is
 * selected when it runs, nothing happens.
 */
package ct.commands;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * Deletes the selected consumer group after confirmation; the group must have no active members.
 */
@Slf4j
public class DeleteConsumerCommand extends MenuCommand<DeleteConsumerCommand> {

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public DeleteConsumerCommand(Node owner, AppContext appContext, ClusterContext clusterContext) {
        super(owner);
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        executable.bind(appContext.getClusterData().getSelectedConsumer(clusterContext).hasSelection());
    }

    @Override
    public void execute() {
        // The id is captured here, so the dialog, the delete and the cached data all refer to the
        // group selected when the command started.
        appContext.getClusterData().getSelectedConsumer(clusterContext).get().map(ConsumerGroup::getGroupId).ifPresent(group -> {
            if (!appContext.getDialogService().confirmWithOptions(getWindow(),
                    Localizer.translate("Delete consumer group %0", group),
                    Localizer.translate("Are you sure you want to delete consumer group %0?", group),
                    Localizer.translate("Delete"), Localizer.translate("Cancel"))) {
                // Leaves only the lambda, so nothing is deleted.
                return;
            }
            BackgroundTask<Void> task = BackgroundTask
                    .<Void>of(() -> {
                        appContext.getAdminClientProvider().forCluster(clusterContext).consumers().deleteGroup(group);
                        return null;
                    })
                    .onError(e -> {
                        log.error("Could not delete consumer group {}", group, e);
                        appContext.getDialogService().showExceptionWithDetail(getWindow(),
                                Localizer.translate("Delete consumer group"),
                                Localizer.translate("Could not delete consumer group %0.", group), e);
                    })
                    .onSuccess(ignored -> {
                        // Called only after the delete succeeded, with null in place of the
                        // deleted group.
                        appContext.getClusterData().replaceConsumer(clusterContext, group, null);
                        appContext.getDialogService().showNotification(Localizer.translate("Deleted consumer group %0", group));
                    });
            appContext.getTaskRunner().run(Localizer.translate("Deleting consumer group %0...", group), task);
        });
    }
}
