/*
 * Opens the connector creation form as a dialog when the menu command runs. The constructor keeps
 * the app context, cluster, connector list property and ksqlDB name. execute hands all four to a
 * new form view model, ties the form to the owner's window and lets the app's dialog service show
 * it.
 */
package app.actions;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.ConnectorFormView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.ConnectorFormViewModel;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;
import app.property.RefreshableListProperty;

import ct.model.ConnectorInfo;

import javafx.scene.Node;
import javafx.scene.layout.Region;

/**
 * Opens the form to create a connector on the ksqlDB server.
 */
public class CreateConnectorAction extends MenuCommand<CreateConnectorAction> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final RefreshableListProperty<ConnectorInfo, Void> connectors;
    private final String ksqlDbName;

    public CreateConnectorAction(Node owner, AppContext context, ClusterContext clusterContext,
                                 RefreshableListProperty<ConnectorInfo, Void> connectors, String ksqlDbName) {
        super(owner);
        this.context = context;
        this.clusterContext = clusterContext;
        this.connectors = connectors;
        this.ksqlDbName = ksqlDbName;
    }

    @Override
    public void execute() {
        ConnectorFormView form = new ConnectorFormView(
                new ConnectorFormViewModel(clusterContext, context, connectors, ksqlDbName), (Region) getOwner());
        // The owner window is set before the dialog is shown, so the dialog opens on the window of
        // the node the command was made for.
        form.initOwner(getWindow());
        context.getDialogService().showDialog(form);
    }
}
