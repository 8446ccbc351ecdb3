/*
 * Resets a connector's stored offsets through ConnectorService.resetOffsets, a DELETE on the
 * connector's offsets path. It refuses with a warning unless the row shows the connector as
 * STOPPED, and then asks for confirmation before sending anything.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Resets the offsets of a stopped connector.
 */
public class ResetConnectorOffsetsCommand extends ConnectorCommand<ResetConnectorOffsetsCommand> {

    public ResetConnectorOffsetsCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        // The state comes from the row as last read, not from a new request, so the row must be
        // refreshed for this check to see a recent stop.
        if (connector.getStatus().getState() != ConnectorState.STOPPED) {
            context.getDialogService().showWarning(getWindow(), Localizer.translate("Reset Offsets"),
                    Localizer.translate("Connector %0 must be stopped before its offsets can be reset.", connector.getName()));
            return;
        }
        if (!confirm(Localizer.translate("Reset Offsets"), Localizer.translate("Reset the offsets of connector %0? It starts over from the beginning when resumed.", connector.getName()))) {
            return;
        }
        // Null is given as run's state argument, as for the restart commands.
        run(Localizer.translate("Resetting connector offsets"), connector, null,
                (service, cluster, name) -> service.resetOffsets(clusterContext, cluster, name));
    }
}
