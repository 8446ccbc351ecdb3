/*
 * Toolbar for the selected ksqlDB connector, holding one delete button built by SummaryHelper from
 * the CONNECTOR_DELETE menu action.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.property.RefreshableListProperty;

import ct.actions.DeleteConnectorAction;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.model.ConnectorInfo;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.ToolBar;

/**
 * The actions on the selected ksqlDB connector.
 */
public class KsqlDbConnectorToolBar extends ToolBar {

    public KsqlDbConnectorToolBar(AppContext context, ClusterContext clusterContext, String ksqlDbName,
                                  RefreshableListProperty<ConnectorInfo, Void> connectors,
                                  ReadOnlyObjectProperty<ConnectorInfo> selected) {
        setId("connectorToolBar");
        SummaryHelper helper = new SummaryHelper(AppIcons.getInstance());
        // The delete action receives the toolbar as its owner, along with the connectors list, the
        // server name and the selected-connector property.
        getItems().add(helper.createButton(MenuAction.CONNECTOR_DELETE,
                new DeleteConnectorAction(this, context, connectors, clusterContext, ksqlDbName, selected)));
        // The style classes are added after the button, so they do not depend on the order of the
        // toolbar's items.
        getStyleClass().addAll("mainToolbar", "tab-content-toolbar");
    }
}
