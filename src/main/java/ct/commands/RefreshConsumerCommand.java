/*
 * Reads one consumer group again through the admin client and puts the result into the cluster
 * data under that group id. A command built without a group id works on the current selection and
 * is enabled only while a group is selected. A command built with an id always refreshes that
 * group. The static refresh needs no command instance: it does the work in a background task, logs
 * and shows any failure, and shows a notification on success.
 */
package ct.commands;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import java.util.Optional;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads one consumer group again (the given one, else the selected one) and puts it in place of
 * its row; a group that is gone is removed.
 */
@Slf4j
public class RefreshConsumerCommand extends MenuCommand<RefreshConsumerCommand> {

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    /**
     * Null means the group selected at the moment execute runs.
     */
    private final String groupId;

    public RefreshConsumerCommand(Node owner, AppContext appContext, ClusterContext clusterContext) {
        this(owner, appContext, clusterContext, null);
    }

    public RefreshConsumerCommand(Node owner, AppContext appContext, ClusterContext clusterContext, String groupId) {
        super(owner);
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.groupId = groupId;
        // Only the selection-driven form binds executable; a fixed group id leaves it unbound
        // here.
        if (groupId == null) {
            executable.bind(appContext.getClusterData().getSelectedConsumer(clusterContext).hasSelection());
        }
    }

    @Override
    public void execute() {
        // The fixed id comes first. Without one, the selected group's id is read at call time, and
        // with no selection nothing happens.
        Optional<String> id = Optional.ofNullable(groupId)
                .or(() -> appContext.getClusterData().getSelectedConsumer(clusterContext).get().map(ConsumerGroup::getGroupId));
        id.ifPresent(group -> refresh(appContext, clusterContext, getOwner(), group));
    }

    /**
     * Reads the group again in the background and replaces (or removes) its row.
     */
    public static void refresh(AppContext appContext, ClusterContext clusterContext, Node owner, String group) {
        // describeGroup runs inside the task; onSuccess hands its result to replaceConsumer under
        // the group id that was asked for, not one taken from the result.
        BackgroundTask<ConsumerGroup> task = BackgroundTask
                .of(() -> appContext.getAdminClientProvider().forCluster(clusterContext).consumers().describeGroup(group))
                .onError(e -> {
                    log.error("Could not refresh consumer group {}", group, e);
                    appContext.getDialogService().showException(ToolbarButtons.windowOf(owner),
                            Localizer.translate("Error refreshing consumer group %0.", group), e);
                })
                .onSuccess(result -> {
                    appContext.getClusterData().replaceConsumer(clusterContext, group, result);
                    appContext.getDialogService().showNotification(Localizer.translate("Refreshed consumer group %0", group));
                });
        appContext.getTaskRunner().run(Localizer.translate("Refreshing consumer group %0...", group), task, true);
    }
}
