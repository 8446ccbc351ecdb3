/*
 * Refreshes one connector row by giving its Connect cluster and name, together with the owning
 * table, to a new ConnectorRefreshTask.
 */
package ct.commands;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.table.ConnectorsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.tasks.ConnectorRefreshTask;

/**
 * Reads the selected connector again.
 */
public class RefreshConnectorCommand extends ConnectorCommand<RefreshConnectorCommand> {

    /**
     * Kept with its ConnectorsTable type because the refresh task needs the table itself.
     */
    private final ConnectorsTable table;

    public RefreshConnectorCommand(ConnectorsTable owner, AppContext context, ClusterContext clusterContext) {
        super(owner, context, clusterContext);
        this.table = owner;
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        new ConnectorRefreshTask(table, context, clusterContext, connector.getConnectCluster(), connector.getName()).execute();
    }
}
