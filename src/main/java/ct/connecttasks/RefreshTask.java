/*
 * Keeps the tasks table's rows in step with one selected connector. setConnector fills the rows at
 * once from the tasks the connector object already holds. call reads the tasks again through the
 * connector service on a background thread, and show writes them into the same rows. Copies made
 * by getTarget share the rows and point source at the first instance, so every copy checks its
 * result against the connector selected there now. canRun stops the refresh once the cluster's
 * state is no longer active.
 */
package ct.connecttasks;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table.ConnectorTaskRow;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.scene.Parent;

/**
 * Reads the tasks of the selected connector into the rows of the tasks table. Auto refresh runs a
 * fresh copy each time and goes on while the cluster is open.
 */
public class RefreshTask extends ct.refresh.RefreshTask<List<TaskDTO>> {

    private final Parent owner;
    private final AppContext context;
    private final ClusterContext clusterContext;
    private final ObservableList<ConnectorTaskRow> rows;
    private ConnectorDTO connector;
    /**
     * Always the first instance, because copies inherit it; source.connector is therefore the live
     * selection, even for copies made before the last setConnector.
     */
    private RefreshTask source = this;
    private ConnectorDTO loaded;

    public RefreshTask(Parent owner, AppContext context, ClusterContext clusterContext,
                       ObservableList<ConnectorTaskRow> rows) {
        super(owner);
        this.owner = owner;
        this.context = context;
        this.clusterContext = clusterContext;
        this.rows = rows;
        onSuccess(this::show);
    }

    /**
     * Shows the tasks the connector was read with, then keeps them current.
     */
    public void setConnector(Optional<ConnectorDTO> selected) {
        this.connector = selected.orElse(null);
        rows.setAll(connector == null ? List.of()
                : connector.getTasks().stream().map(task -> new ConnectorTaskRow(connector, task)).toList());
    }

    private void show(List<TaskDTO> tasks) {
        ConnectorDTO current = loaded;
        // Compared by identity: a result read for a connector that has since been deselected, or
        // replaced by another object, is dropped rather than shown.
        if (current != null && current == source.connector && tasks != null) {
            rows.setAll(tasks.stream().map(task -> new ConnectorTaskRow(current, task)).toList());
        }
    }

    @Override
    public List<TaskDTO> call() throws Exception {
        ConnectorDTO current = connector;
        // Recorded before the read so that show can tell which connector the returned tasks belong
        // to; with no connector, loaded is null and show ignores the empty result.
        loaded = current;
        if (current == null) {
            return List.of();
        }
        return context.getConnectModel().getConnectorService()
                .getTasks(clusterContext, current.getConnectCluster(), current.getName());
    }

    public void refresh() {
        context.getTaskRunner().submit(this);
    }

    @Override
    public RefreshTask getTarget() {
        RefreshTask copy = new RefreshTask(owner, context, clusterContext, rows);
        copy.connector = connector;
        copy.source = source;
        return copy;
    }

    @Override
    public boolean canRun() {
        return context.getClusterData().getClusterState(clusterContext).activeProperty().get();
    }
}
