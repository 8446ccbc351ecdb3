/*
 * A toolbar for a ksqlDB tab that holds a single connector-creation button. The constructor stores
 * the GUI context, cluster context, refresh trigger and ksqlDB name, then calls buildItems, which
 * hands all four values to a CreateConnectorAction. The button is built through SummaryHelper from
 * the CONNECTOR_CREATE menu action, and the toolbar then gets the "mainToolbar" and
 * "tab-content-toolbar" style classes.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.Node;
import javafx.scene.control.ToolBar;

import app.actions.CreateConnectorAction;
import ct.menu.SummaryHelper;
import ct.menu.MenuAction;
import ct.model.ConnectorInfo;
import app.property.RefreshableListProperty;

/**
 * ToolBar widget for connector management.
 *
 */
public class KsqlDbConnectToolBar extends ToolBar {
  
  //---------------------------------
  // Injected fields
  //---------------------------------
  private final AppContext guiContext;
  private final ClusterContext clusterContext;
  private final String ksqlDbName;
  
  /**
   * The caller owns this connector list property; the toolbar only passes it on to the create
   * action.
   */
  private final RefreshableListProperty<ConnectorInfo, Void> 
    refreshTrigger;
   
  // #####################################################################
  // --------------------------- CONSTRUCTOR -----------------------------
  // #####################################################################
  /** 
   * Constructor. 
   */
  public KsqlDbConnectToolBar(
               AppContext guiContext,
               ClusterContext clusterContext,
               RefreshableListProperty<ConnectorInfo, Void> refreshTrigger,
               String ksqlDbName) {
    // The fields are assigned after ToolBar's own setup. buildItems runs last because it reads
    // them.
    super();
    
    // Assign dependencies
    this.refreshTrigger = refreshTrigger;
    this.ksqlDbName = ksqlDbName;
    
    // Set widget's Id
    setId("connectToolBar");
    
    // These assignments must come before buildItems below, since the action built there captures
    // guiContext and clusterContext; calling it first would hand the action nulls.
    this.guiContext = guiContext;
    this.clusterContext = clusterContext;
    
    // Build items
    buildItems();
   
  }

  // #####################################################################
  // ------------------------- PRIVATE METHODS ---------------------------
  // #####################################################################
  private void buildItems() {
    
    //---------------------------------------------------------------------
    // Create Toolbar items
    //---------------------------------------------------------------------
    SummaryHelper summaryHelper = new SummaryHelper(AppIcons.getInstance());        
    // The toolbar itself is passed to CreateConnectorAction along with the contexts, the shared
    // refresh trigger and the ksqlDB name, so the action gets the same list instance the caller
    // holds.
    Node createBtn = summaryHelper
        .createButton(MenuAction.CONNECTOR_CREATE,
            new CreateConnectorAction(this,
                guiContext,
                clusterContext,
                refreshTrigger,
                ksqlDbName));
    
    // Add items to toolbar
    getItems().addAll(createBtn);    

    // Set StyleClasses
    getStyleClass().add("mainToolbar");
    // A second style class is added next to "mainToolbar" so both sets of stylesheet rules apply.
    getStyleClass().add("tab-content-toolbar");
  }

}
