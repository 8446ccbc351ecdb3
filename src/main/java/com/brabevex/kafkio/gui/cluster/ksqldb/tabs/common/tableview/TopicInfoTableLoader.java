/*
 * Keeps the list of ksqlDB topics for one server and loads it in the background. A call to
 * refresh() goes through topics.refresh() to the refresher loadTopics. That method starts a task
 * that lists topics through KsqlDbService and, when it finishes, either replaces the list and
 * posts a status count or logs the error and shows it. The view reads the list through the
 * generated getter and follows its changes.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import io.confluent.ksql.api.client.TopicInfo;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import app.ksqldb.KsqlDbService;
import app.property.ListPropertyFactory;
import app.property.RefreshableListProperty;

/**
 * Helper class. Configures TopicInfo table content and loads data
 * in an asynchronous way.
 *
 */
@Slf4j
public class TopicInfoTableLoader {
  //---------------------------------
  // Properties
  //---------------------------------
  @Getter
  private RefreshableListProperty<TopicInfo, Void> topics;

  //---------------------------------
  // Injected properties
  //---------------------------------
  private final TopicInfoView view;
  /**
   * The context, cluster and server name never change after construction, so each reload targets
   * the same ksqlDB server.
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
  public TopicInfoTableLoader(
        TopicInfoView view,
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
    this.topics = ListPropertyFactory.create();
    // loadTopics is the list's refresher, so reloads go through topics.refresh().
    this.topics.setRefresher(this::loadTopics);  
  }
  
  /**
   * Reloading is delegated to the list, whose refresher is loadTopics, so all reloads take one
   * path.
   */
  public void refresh() {
    topics.refresh();
  }
  
  /**
   * The Void argument carries nothing and exists only to fit the refresher signature.
   */
  private void loadTopics(Void dummy) {
    // With a null or empty ksqlDB name nothing is fetched, no message is shown and the list keeps
    // its current contents.
    if (! Strings.isNullOrEmpty( ksqlDbName)) {
      // The listing call runs inside the background task, and the result is applied only in
      // onSuccess.
      BackgroundTask loadTopicsTask = BackgroundTask
          .of(() -> service
              .listTopics(clusterContext, ksqlDbName)
              .execute().getValue())
          .onFailure(error -> {
            // On failure the error is logged and shown in the view's window, and the list is not
            // changed.
            log.error(error.getMessage(), error);
            // The error dialog is placed over the window holding the view, as found by
            // ToolbarButtons.windowOf.
            guiContext.getNotifier().showError(
                ToolbarButtons.windowOf(view),
                Localizer.translate(
                    "Error retrieving ksqlDB topics list on %0.", ksqlDbName),
                error);
          })
          .onSuccess(topics -> {
            // The status message reports the count of returned topics, for example "Found 2
            // topics on ..." for two results.
            guiContext.getNotifier().showStatus(
                Localizer.translate(
                    "Found %0 topics on %1", topics.size(), ksqlDbName));
            // The lambda parameter shadows the field, hence this.topics. setAll replaces the
            // whole list with the fetched result.
            this.topics.setAll(topics);
          });
      
      // The task label here is not translated, unlike the status and error texts above.
      guiContext
        .getTaskRunner()
        .run("Retrieving topics list...", loadTopicsTask , true);
    }
  }

}
