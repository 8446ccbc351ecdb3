/*
 * Resumes the connector without asking first, through ConnectorService.resume, a PUT with no body
 * on its resume path.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Starts (resumes) a paused or stopped connector.
 */
public class StartConnectorCommand extends ConnectorCommand<StartConnectorCommand> {

    public StartConnectorCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
    }

    @Override
    protected void execute(ConnectorDTO connector) {

        // RUNNING is given as run's state argument, in the same way PAUSED is for pausing and
        // STOPPED for stopping.
        run(Localizer.translate("Resuming connector"), connector, ConnectorState.RUNNING,
                (service, cluster, name) -> service.resume(clusterContext, cluster, name));
    }
}
