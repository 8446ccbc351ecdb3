/*
 * Asks the user to confirm, then deletes a consumer group's committed offsets for one topic in a
 * background task through the cluster's admin client. A failure is logged and shown in an error
 * dialog. On success, RefreshConsumerCommand reloads the group. The group and topic are fixed at
 * construction, so one instance serves one group-topic pair.
 */
package ct.offsets;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import ct.commands.RefreshConsumerCommand;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * Deletes a consumer group's committed offsets of one topic after confirmation, then reads the
 * group again.
 */
@Slf4j
public class DeleteOffsetsCommand extends MenuCommand<DeleteOffsetsCommand> {

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final String groupId;
    private final String topic;

    public DeleteOffsetsCommand(Node owner, AppContext appContext, ClusterContext clusterContext, String groupId, String topic) {
        super(owner);
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.groupId = groupId;
        this.topic = topic;
        // Passes true, so availability does not depend on any state held by this class.
        bindEnabled(true);
    }

    @Override
    public void execute() {
        // Returning on cancel means no task is created and nothing is sent to the cluster.
        if (!appContext.getDialogService().confirmWithOptions(getWindow(),
                Localizer.translate("Delete offsets"),
                Localizer.translate("Are you sure you want to delete the offsets of consumer group %0 for topic %1?", groupId, topic),
                Localizer.translate("Delete"), Localizer.translate("Cancel"))) {
            return;
        }
        BackgroundTask<Void> task = BackgroundTask
                .<Void>of(() -> {
                    appContext.getAdminClientProvider().forCluster(clusterContext).consumers().deleteOffsets(groupId, topic);
                    // The task type is Void, so the lambda must return null.
                    return null;
                })
                .onError(e -> {
                    log.error("Could not delete the offsets of {} for {}", groupId, topic, e);
                    appContext.getDialogService().showExceptionWithDetail(getWindow(),
                            Localizer.translate("Delete offsets"),
                            Localizer.translate("Could not delete the offsets of consumer group %0 for topic %1.", groupId, topic), e);
                })
                .onSuccess(ignored -> RefreshConsumerCommand.refresh(appContext, clusterContext, getOwner(), groupId));
        appContext.getTaskRunner().run(Localizer.translate("Deleting offsets..."), task);
    }
}
