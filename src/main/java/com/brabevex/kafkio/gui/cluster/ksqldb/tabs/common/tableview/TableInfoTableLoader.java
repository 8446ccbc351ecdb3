/*
 * Keeps the list of ksqlDB tables for one server and reloads it off the UI thread. refresh() calls
 * tables.refresh(), which runs the refresher loadTables. That method starts a background task that
 * lists tables through KsqlDbService, then replaces the list and posts a status message on
 * success, or logs and shows an error on failure. The view gets the list through the generated
 * getter and displays its changes.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import io.confluent.ksql.api.client.TableInfo;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import app.ksqldb.KsqlDbService;
import app.property.ListPropertyFactory;
import app.property.RefreshableListProperty;

/**
 * Helper class. Configures TableInfo table content and loads data
 * in an asynchronous way.
 *
 */
@Slf4j
public class TableInfoTableLoader {
  //---------------------------------
  // Properties
  //---------------------------------
  @Getter
  private RefreshableListProperty<TableInfo, Void> tables;

  //---------------------------------
  // Injected properties
  //---------------------------------
  private final TableInfoView view;
  /**
   * The context, cluster and server name are fixed at construction, so every reload asks the same
   * ksqlDB server.
   */
  private final AppContext guiContext;
  private final ClusterContext clusterContext;
  private final String ksqlDbName;

  //---------------------------------
  // Local properties
  //---------------------------------
  private final KsqlDbService service;

  // #####################################################################
  // --------------------------- CONSTRUCTOR -----------------------------
  // #####################################################################
  /**
   * Constructor.
   *
   */
  public TableInfoTableLoader(
        TableInfoView view,
        AppContext guiContext,
        ClusterContext clusterContext,
        String ksqlDbName) {
    // Assign injected properties
    this.view = view;
    this.guiContext = guiContext;
    this.clusterContext = clusterContext;
    this.ksqlDbName = ksqlDbName;

    // Assign local properties
    service = guiContext.getKsqlDbService();

    // Assign properties
    this.tables = ListPropertyFactory.create();
    // loadTables is the list's refresher, so reloads go through tables.refresh().
    this.tables.setRefresher(this::loadTables);  
  }
  
  /**
   * Reloading goes through the list's refresher and never calls loadTables directly, so every
   * reload takes the same path.
   */
  public void refresh() {
    tables.refresh();
  }
  
  /**
   * The Void argument carries nothing and exists only to fit the refresher signature.
   */
  private void loadTables(Void dummy) {
    // With a null or empty ksqlDB name nothing is fetched, no message is shown and the list keeps
    // its current contents.
    if (! Strings.isNullOrEmpty( ksqlDbName)) {
      // The listing call runs inside the background task, and the result is applied only in
      // onSuccess.
      BackgroundTask loadTablesTask = BackgroundTask
          .of(() -> service
              .listTables(clusterContext, ksqlDbName)
              .execute().getValue())
          .onFailure(error -> {
            // On failure the error is logged and shown in the view's window, and the list is not
            // changed.
            log.error(error.getMessage(), error);
            // The error dialog is owned by the window that contains the view, which
            // ToolbarButtons.windowOf looks up.
            guiContext.getNotifier().showError(
                ToolbarButtons.windowOf(view),
                Localizer.translate(
                    "Error retrieving ksqlDB tables list on %0.", ksqlDbName),
                error);
          })
          .onSuccess(tables -> {
            // The status message reports the count of returned tables, for example "Found 2
            // tables on ..." for two results.
            guiContext.getNotifier().showStatus(
                Localizer.translate(
                    "Found %0 tables on %1", tables.size(), ksqlDbName));
            // The lambda parameter shadows the field, hence this.tables. setAll replaces the
            // whole list with the fetched result.
            this.tables.setAll(tables);
          });
      
      // The task label is passed as a plain string, not through Localizer.translate like the
      // notifier messages.
      guiContext
        .getTaskRunner()
        .run("Retrieving tables list...", loadTablesTask , true);
    }
  }

}
