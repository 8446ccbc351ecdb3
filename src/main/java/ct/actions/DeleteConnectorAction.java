/*
 * Backs a command, enabled while a connector is selected, that drops that ksqlDB connector by name
 * on the named ksqlDB server after a confirmation. The drop runs as a background task that throws
 * if the client reports an error. Both outcomes reload the connector list, so it shows the
 * server's state whether or not the drop went through, and then a status or error message is
 * shown.
 */
package ct.actions;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;
import app.property.RefreshableListProperty;

import ct.model.ConnectorInfo;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * Drops the selected ksqlDB connector after asking, then reloads the connector list.
 */
@Slf4j
public class DeleteConnectorAction extends MenuCommand<DeleteConnectorAction> {

    private final AppContext context;
    private final RefreshableListProperty<ConnectorInfo, Void> connectors;
    private final ClusterContext clusterContext;
    private final String ksqlDbName;
    private final ReadOnlyObjectProperty<ConnectorInfo> selected;

    public DeleteConnectorAction(Node owner, AppContext context, RefreshableListProperty<ConnectorInfo, Void> connectors,
                                 ClusterContext clusterContext, String ksqlDbName, ReadOnlyObjectProperty<ConnectorInfo> selected) {
        super(owner);
        this.context = context;
        this.connectors = connectors;
        this.clusterContext = clusterContext;
        this.ksqlDbName = ksqlDbName;
        this.selected = selected;
        executable.bind(selected.isNotNull());
    }

    @Override
    public void execute() {
        // Read once, so the task, the log and the messages all refer to the connector that was
        // confirmed, even if the selection changes later.
        ConnectorInfo connector = selected.get();
        // Null when the selection was cleared between enabling the command and running it; then
        // nothing is asked or done.
        if (connector == null || !context.getDialogService().confirm(getWindow(),
                Localizer.translate("Delete Connector"),
                Localizer.translate("Drop the connector %0 on %1?", connector.getName(), ksqlDbName))) {
            return;
        }
        BackgroundTask<Boolean> task = BackgroundTask
                .of(() -> context.getKsqlDbClient().dropConnector(clusterContext, ksqlDbName, connector.getName())
                        .throwIfError().getValue())
                .onError(error -> {
                    log.error("Could not drop connector {}", connector.getName(), error);
                    // Refreshed on error too, so the list is brought back in line with the server
                    // after a failure as well.
                    connectors.refresh();
                    context.getNotifier().showError(getWindow(),
                            Localizer.translate("Error deleting connector %0", connector.getName()), error.getMessage(), error);
                })
                .onSuccess(dropped -> {
                    connectors.refresh();
                    context.getNotifier().showStatus(Localizer.translate("Connector %0 dropped", connector.getName()));
                });
        context.getTaskRunner().run(Localizer.translate("Deleting connector..."), task, true);
    }
}
