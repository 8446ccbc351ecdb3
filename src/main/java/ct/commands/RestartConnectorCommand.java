/*
 * Restarts the connector instance after the user confirms, through ConnectorService.restart, a
 * POST to the connector's restart path without includeTasks.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Restarts the connector instance (not its tasks).
 */
public class RestartConnectorCommand extends ConnectorCommand<RestartConnectorCommand> {

    public RestartConnectorCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        // Declining returns before any request is sent.
        if (!confirm(Localizer.translate("Restart Connector"), Localizer.translate("Restart connector %0?", connector.getName()))) {
            return;
        }
        // Null is given as run's state argument, unlike pause, resume and stop.
        run(Localizer.translate("Restarting connector"), connector, null,
                (service, cluster, name) -> service.restart(clusterContext, cluster, name));
    }
}
