/*
 * Builds the ksqlDB section from the cluster's ksqlDB settings. When ksqlDB is enabled and has
 * server entries, each server gets an outer tab named after it, which holds an inner tab set: an
 * editor plus info views for streams, tables, queries, topics and connectors, all keyed by the
 * server name. Otherwise a single explanatory label fills the view. Only the editors are
 * collected, and cleanupToClose passes the cleanup on to them.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.ConnectorInfoView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.QueryInfoView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.StreamInfoView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.TableInfoView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.TopicInfoView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.KsqlEditorTabView;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.Ksqldb;
import com.brabevex.kafkio.model.cluster.Security;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

/**
 * The ksqlDB section of a cluster: per ksqlDB server configured for the cluster, the KSQL editor
 * and the lists of its streams, tables, queries, topics and connectors.
 */
public class KsqlDbView extends BorderPane implements Cleanable {

    /**
     * This list holds only the editors, which are the parts of the view that get cleaned up; it
     * stays empty when no server is configured.
     */
    private final List<Cleanable> editors = new ArrayList<>();

    public KsqlDbView(AppContext appContext, ClusterContext clusterContext) {
        setId("ksqlDbView");
        Ksqldb ksqlDb = clusterContext.getClusterProperties().getKsqlDb();
        // Disabled ksqlDB and a null server list are both treated as having no servers.
        List<Security> servers = ksqlDb.isUse() && ksqlDb.getSecurities() != null ? ksqlDb.getSecurities() : List.of();
        if (servers.isEmpty()) {
            setCenter(new Label(Localizer.translate("No ksqlDB server is set up for this cluster (cluster settings, ksqlDB tab).")));
            // The early return leaves the editor list empty, so cleanupToClose then does nothing.
            return;
        }
        TabPane serverTabs = new TabPane();
        serverTabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        for (Security server : servers) {
            String name = server.getName();
            // Each editor gets its own new property holding the server name.
            KsqlEditorTabView editor = new KsqlEditorTabView(clusterContext, appContext, new SimpleStringProperty(name));
            editors.add(editor);
            TabPane tabs = new TabPane(
                    new Tab(Localizer.translate("KSQL Editor"), editor),
                    new Tab(Localizer.translate("Streams"), new StreamInfoView(appContext, clusterContext, name)),
                    new Tab(Localizer.translate("Tables"), new TableInfoView(appContext, clusterContext, name)),
                    new Tab(Localizer.translate("Queries"), new QueryInfoView(appContext, clusterContext, name)),
                    new Tab(Localizer.translate("Topics"), new TopicInfoView(appContext, clusterContext, name)),
                    new Tab(Localizer.translate("Connectors"), new ConnectorInfoView(appContext, clusterContext, name)));
            tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
            serverTabs.getTabs().add(new Tab(name, tabs));
        }
        setCenter(serverTabs);
    }

    @Override
    public void cleanupToClose() {
        // Editors are cleaned up in the order the servers were listed.
        editors.forEach(Cleanable::cleanupToClose);
    }
}
