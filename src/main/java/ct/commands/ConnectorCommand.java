/*
 * Base for connector menu commands. execute finds the selected connector and, if there is one,
 * passes it to the subclass, which may call confirm and then run. run makes the subclass's Connect
 * call off the FX thread and polls the connector until it reaches the expected state. It then
 * hands the final copy to the Connect model, or shows the error with the action's message and the
 * connector's name.
 */
package ct.commands;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.connect.ConnectModel;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.common.javafx.gui.util.BackgroundTask;

import app.command.MenuCommand;

import ct.connect.ConnectorService;
import ct.rest.RestEndpoint.RestException;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.TableView;

/**
 * A command on the selected connector: asks for confirmation where the action cannot be taken
 * back, makes the Connect call in the background and then shows the connector as it is after it.
 */
public abstract class ConnectorCommand<T extends ConnectorCommand<T>> extends MenuCommand<T> {

    protected final AppContext context;
    protected final ClusterContext clusterContext;

    protected ConnectorCommand(Node owner, AppContext context, ClusterContext clusterContext) {
        super(owner);
        this.context = context;
        this.clusterContext = clusterContext;
    }

    /**
     * The action's Connect call.
     */
    protected interface ConnectCall {
        void call(ConnectorService service, String connectCluster, String name) throws Exception;
    }

    /**
     * The connector selected in the owner table, else the one selected in the Connect view.
     */
    protected Optional<ConnectorDTO> selected() {
        // The owner table's selection wins when it holds a ConnectorDTO; any other owner, or an
        // empty selection, falls back to the model's selection for this cluster.
        if (getOwner() instanceof TableView<?> table && table.getSelectionModel().getSelectedItem() instanceof ConnectorDTO row) {
            return Optional.of(row);
        }
        return model().getSelectedConnector(clusterContext).get();
    }

    protected ConnectModel model() {
        return context.getConnectModel();
    }

    @Override
    public void execute() {
        selected().ifPresent(this::execute);
    }

    protected abstract void execute(ConnectorDTO connector);

    protected boolean confirm(String title, String message) {
        return context.getDialogService().confirm(getWindow(), title, message);
    }

    /**
     * The connector and all its tasks are in the state.
     */
    private static boolean reached(ConnectorDTO connector, ConnectorState expected) {
        // Task states are compared by getValue against the expected state's value; with no tasks,
        // allMatch is true and only the connector's own state counts.
        return connector.getStatus().getState() == expected && connector.getTasks().stream()
                .allMatch(task -> task.getStatus().getState().getValue().equals(expected.getValue()));
    }

    /**
     * Runs the call, then reads the connector again; with an expected state it waits up to ten
     * seconds for Connect to report it for the connector and its tasks. Connect answers 404 or
     * 500 for a moment after a connector is made or changed, so such a read is tried again within
     * the same ten seconds.
     */
    protected void run(String message, ConnectorDTO connector, ConnectorState expected, ConnectCall call) {
        ConnectorService service = model().getConnectorService();
        String cluster = connector.getConnectCluster();
        String name = connector.getName();
        BackgroundTask<ConnectorDTO> task = BackgroundTask.of(() -> {
            call.call(service, cluster, name);
            // At most 21 reads with 500 ms between them: the read with i == 20 comes after 20
            // pauses, ten seconds in all, and returns or throws whatever it gets.
            for (int i = 0; ; i++) {
                try {
                    ConnectorDTO after = service.getConnector(clusterContext, cluster, name);
                    // Without an expected state the first read is returned; after ten seconds the
                    // connector is returned even if it has not reached the state.
                    if (expected == null || reached(after, expected) || i == 20) {
                        return after;
                    }
                } catch (RestException e) {
                    // Other statuses fail at once; 404 and 500 are retried until the last read,
                    // which rethrows them.
                    if (i == 20 || e.getStatus() != 404 && e.getStatus() != 500) {
                        throw e;
                    }
                }
                Thread.sleep(500);
            }
        });
        // The model gets the fresh copy, so the table shows what Connect reported rather than what
        // was asked for.
        task.onSuccess(after -> model().update(clusterContext, after));
        task.onError(e -> context.getDialogService().showExceptionWithDetail(getWindow(),
                Localizer.translate("Kafka Connect"), message + " " + name, e));
        context.getTaskRunner().run(getOwner(), message, task, false);
    }
}
