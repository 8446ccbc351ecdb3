/*
 * Adds no behaviour of its own: the constructor passes the owner node, both contexts, the Connect
 * cluster, the connector name and the task id unchanged to RestartTaskCommand, which does all the
 * work.
 */
package ct.connectactions;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.RestartTaskCommand;

import javafx.scene.Node;

/**
 * The task restart of the tasks table's context menu: the same command as RestartTaskCommand.
 */
public class RestartTaskAction extends RestartTaskCommand {

    public RestartTaskAction(Node owner, AppContext context, ClusterContext clusterContext, String connectCluster,
                             String connectorName, int taskId) {
        super(owner, context, clusterContext, connectCluster, connectorName, taskId);
    }
}
