/*
 * Refreshes one Kafka Connect connector. execute fetches it through the connect model's connector
 * service as a background task and hands the result to the model's update. A REST failure with
 * status 404 removes that connector from the model instead, and any other failure opens an
 * exception dialog over the table's window. The table is the owner given to the task runner and
 * also the source of the dialog's window.
 */
package ct.tasks;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.rest.RestEndpoint;

/**
 * Reads one connector again and puts it in place of its row; a connector that is gone is taken
 * off the list.
 */
public class ConnectorRefreshTask {

    /**
     * Not final, so setTable can point later runs at another table. The error lambda reads this
     * field when it runs, not when execute registered it.
     */
    private ConnectorsTable table;
    private final AppContext context;
    private final ClusterContext clusterContext;
    private final String connectCluster;
    private final String connectorName;

    public ConnectorRefreshTask(ConnectorsTable table, AppContext context, ClusterContext clusterContext,
                                String connectCluster, String connectorName) {
        this.table = table;
        this.context = context;
        this.clusterContext = clusterContext;
        this.connectCluster = connectCluster;
        this.connectorName = connectorName;
    }

    public void setTable(ConnectorsTable table) {
        this.table = table;
    }

    public void execute() {
        var model = context.getConnectModel();
        BackgroundTask<ConnectorDTO> task = BackgroundTask.of(
                () -> model.getConnectorService().getConnector(clusterContext, connectCluster, connectorName));
        task.onSuccess(connector -> model.update(clusterContext, connector));
        task.onError(e -> {
            // Only a 404 from the REST endpoint means the connector is gone. A 500 or any non-REST
            // exception falls through to the dialog instead.
            if (e instanceof RestEndpoint.RestException rest && rest.getStatus() == 404) {
                model.remove(clusterContext, connectCluster, connectorName);
            } else {
                context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(table),
                        Localizer.translate("Kafka Connect"), Localizer.translate("Refreshing connector") + " " + connectorName, e);
            }
        });
        // Hands the task, with both callbacks already attached, to the application's task runner,
        // with the table as owner and the localized label as its text.
        context.getTaskRunner().run(table, Localizer.translate("Refreshing connector"), task, false);
    }
}
