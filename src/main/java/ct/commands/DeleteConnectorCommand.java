/*
 * Implements ConnectorCommand.execute for one connector. After a confirmation naming the connector
 * and its Connect cluster, it deletes the connector through the Connect model's ConnectorService
 * in a background task. On success it removes the connector from the model by cluster and name
 * without reading it back. It does not use run(), since no connector is left to poll.
 */
package ct.commands;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * Deletes the selected connector after confirmation and takes it off the list.
 */
public class DeleteConnectorCommand extends ConnectorCommand<DeleteConnectorCommand> {

    public DeleteConnectorCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        if (!confirm(Localizer.translate("Delete Connector"),
                Localizer.translate("Delete connector %0 from Connect cluster %1?", connector.getName(), connector.getConnectCluster()))) {
            return;
        }
        BackgroundTask<Void> task = BackgroundTask.of(() -> {
            model().getConnectorService().delete(clusterContext, connector.getConnectCluster(), connector.getName());
            return null;
        });
        // Removal from the model happens only after the delete succeeded; on error the row stays
        // and the error is shown.
        task.onSuccess(done -> model().remove(clusterContext, connector.getConnectCluster(), connector.getName()));
        task.onError(e -> context.getDialogService().showExceptionWithDetail(getWindow(),
                Localizer.translate("Kafka Connect"), Localizer.translate("Deleting connector") + " " + connector.getName(), e));
        context.getTaskRunner().run(getOwner(), Localizer.translate("Deleting connector"), task, false);
    }
}
