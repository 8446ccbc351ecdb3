/*
 * Owns the refreshable connector list for one ksqlDB server and installs its refresher. Each
 * refresh fetches the connectors in a background task. On success it replaces the list contents;
 * on failure it logs the error and shows it in the view's window. The view, table and toolbars
 * share the list returned by getConnectors.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import app.property.ListPropertyFactory;
import app.property.RefreshableListProperty;
import ct.ksqldb.KsqlDbClient;
import ct.model.ConnectorInfo;

import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConnectorListLoader {

    private final ConnectorInfoView view;
    private final AppContext context;
    private final ClusterContext clusterContext;
    private final String connectionName;
    private final KsqlDbClient client;

    @Getter
    private RefreshableListProperty<ConnectorInfo, Void> connectors;


    public ConnectorListLoader(ConnectorInfoView view,
                              AppContext context,
                              ClusterContext clusterContext,
                              String connectionName) {
        this.view = view;
        this.context = context;
        this.clusterContext = clusterContext;
        this.connectionName = connectionName;
        this.client = context.getKsqlDbClient();
        // Created empty; the refresher below fills it.
        this.connectors = ListPropertyFactory.create();
        connectors.setRefresher(c -> {
            // With a null or empty server name nothing is fetched, and the list keeps its current
            // contents.
            if (!Strings.isNullOrEmpty(connectionName)) {

                final BackgroundTask<List<ConnectorInfo>> task = BackgroundTask
                        .of(() -> client.listConnectors(clusterContext, connectionName).throwIfError().getValue())
                        .onError(error -> {
                            log.error(error.getMessage(), error);
                            context.getNotifier().showError(ToolbarButtons.windowOf(view),
                                    Localizer.translate("Error retrieving ksqlDB connector info list on %0.", connectionName), error);
                        })
                        .onSuccess(connectorInfo -> {
                            context.getNotifier().showStatus(Localizer.translate("Found %0 connectors on %1", connectorInfo.size(), connectionName));
                            // setAll replaces the contents rather than appending, so repeated
                            // refreshes do not duplicate rows. The status line reports the count,
                            // for example "Found 3 connectors on" followed by the server name.
                            connectors.setAll(connectorInfo);
                        });

                context.getTaskRunner().run("Retrieving connectors list...", task, true);
            }
        });
    }

    /**
     * Delegates to the refresher installed in the constructor.
     */
    public void refresh() {
        connectors.refresh();
    }
}
