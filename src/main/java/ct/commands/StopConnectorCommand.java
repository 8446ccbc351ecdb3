/*
 * Stops the connector after confirmation, through ConnectorService.stop, a PUT with no body on its
 * stop path. A stopped connector is what ResetConnectorOffsetsCommand requires before it resets
 * offsets.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Stops the connector: its tasks are shut down, its config stays.
 */
public class StopConnectorCommand extends ConnectorCommand<StopConnectorCommand> {

    public StopConnectorCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        if (!confirm(Localizer.translate("Stop Connector"), Localizer.translate("Stop connector %0? Its tasks are shut down until it is resumed.", connector.getName()))) {
            return;
        }
        // STOPPED goes to run as its state argument; declining the question returns before any
        // request.
        run(Localizer.translate("Stopping connector"), connector, ConnectorState.STOPPED,
                (service, cluster, name) -> service.stop(clusterContext, cluster, name));
    }
}
