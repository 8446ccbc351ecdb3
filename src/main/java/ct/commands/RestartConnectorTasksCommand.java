/*
 * Asks a question that fits the chosen scope, then calls restartTasks, which posts to the
 * connector's restart path with includeTasks=true and onlyFailed set from the flag.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Restarts the connector with all its tasks, or with only its failed ones.
 */
public class RestartConnectorTasksCommand extends ConnectorCommand<RestartConnectorTasksCommand> {

    /**
     * True restarts only the failed tasks; the flag goes into the request query as the text true
     * or false.
     */
    private final boolean onlyFailed;

    public RestartConnectorTasksCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext,
                                        boolean onlyFailed) {
        super(owner, context, clusterContext);
        this.onlyFailed = onlyFailed;
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        // For example, connector orders-sink with onlyFailed true gets the failed-tasks question
        // and then the request /connectors/orders-sink/restart?includeTasks=true&onlyFailed=true.
        String question = onlyFailed
                ? Localizer.translate("Restart the failed tasks of connector %0?", connector.getName())
                : Localizer.translate("Restart connector %0 and all its tasks?", connector.getName());
        if (!confirm(Localizer.translate("Restart Tasks"), question)) {
            return;
        }
        run(Localizer.translate("Restarting tasks"), connector, null,
                (service, cluster, name) -> service.restartTasks(clusterContext, cluster, name, onlyFailed));
    }
}
