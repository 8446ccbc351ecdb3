/*
 * Restarts one task of one connector, named by the Connect cluster, connector name and task id
 * given at construction rather than by a table selection. After confirmation, one background task
 * posts the restart and then reads the connector again. On success the fresh DTO goes to the
 * connect model's update, and any failure shows an error dialog.
 */
package ct.commands;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import javafx.scene.Node;

/**
 * Restarts one task of a connector, then reads the connector again.
 */
public class RestartTaskCommand extends MenuCommand<RestartTaskCommand> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final String connectCluster;
    private final String connectorName;
    /**
     * Put into the restart path as a plain number; for example, task 2 gives
     * /connectors/<name>/tasks/2/restart.
     */
    private final int taskId;

    public RestartTaskCommand(Node owner, AppContext context, ClusterContext clusterContext, String connectCluster,
                              String connectorName, int taskId) {
        super(owner);
        this.context = context;
        this.clusterContext = clusterContext;
        this.connectCluster = connectCluster;
        this.connectorName = connectorName;
        this.taskId = taskId;
    }

    @Override
    public void execute() {
        if (!context.getDialogService().confirm(getWindow(), Localizer.translate("Restart Task"),
                Localizer.translate("Restart task %0 of connector %1?", taskId, connectorName))) {
            return;
        }
        var service = context.getConnectModel().getConnectorService();
        // Both calls share one background task, so a failed restart skips the read. If the restart
        // succeeds but the read fails, the error dialog still shows even though the restart was
        // sent.
        BackgroundTask<com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO> task = BackgroundTask.of(() -> {
            service.restartTask(clusterContext, connectCluster, connectorName, taskId);
            return service.getConnector(clusterContext, connectCluster, connectorName);
        });
        task.onSuccess(after -> context.getConnectModel().update(clusterContext, after));
        task.onError(e -> context.getDialogService().showExceptionWithDetail(getWindow(),
                Localizer.translate("Kafka Connect"), Localizer.translate("Restarting task") + " " + taskId, e));
        context.getTaskRunner().run(getOwner(), Localizer.translate("Restarting task"), task, false);
    }
}
