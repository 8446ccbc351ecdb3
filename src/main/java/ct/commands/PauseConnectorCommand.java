/*
 * Pauses the selected connector through ConnectorService.pause, a PUT with no body on its pause
 * path, without asking first.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Pauses the connector and its tasks.
 */
public class PauseConnectorCommand extends ConnectorCommand<PauseConnectorCommand> {

    public PauseConnectorCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
    }

    @Override
    protected void execute(ConnectorDTO connector) {

        // PAUSED is passed as run's state argument, where the restart and reset commands pass
        // null.
        run(Localizer.translate("Pausing connector"), connector, ConnectorState.PAUSED,
                (service, cluster, name) -> service.pause(clusterContext, cluster, name));
    }
}
