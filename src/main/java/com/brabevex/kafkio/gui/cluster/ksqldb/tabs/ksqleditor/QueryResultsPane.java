/*
 * Shows query results as a table in an overlay wrapper, below the results model's search bar. A
 * streaming button is anchored at the bottom right of the results holder. Pressing it cancels the
 * push query locally, then asks the KSQL service on a background task to terminate it on the
 * server. replaceResultsTable swaps the displayed table.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable.BaseResultsTable;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable.DynamicResultsTable;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.gui.common.StreamingButton;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import core.ksql.QueryExecution;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QueryResultsPane extends VBox implements Cleanable {

    private final BooleanProperty executing;
    /**
     * Only its search bar is used here, placed above the results holder.
     */
    private final BaseResultsTable<? extends KsqlRecord<?>> resultsTableModel;

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final QueryExecution pushQuery;

    /**
     * Holds the table wrapper at index 0, with the stream button after it.
     */
    private final AnchorPane resultsHolder;
    /**
     * Taken from the stream button in buildLayout and exposed through soundsProperty.
     */
    private BooleanProperty soundsActive;

    public QueryResultsPane(AppContext appContext,
                            ClusterContext clusterContext,
                            QueryExecution pushQuery,
                            BooleanProperty executing,
                            DynamicResultsTable resultsTableModel) {

        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.executing = executing;
        this.resultsTableModel = resultsTableModel;
        this.pushQuery = pushQuery;

        this.resultsHolder = new AnchorPane();

        this.buildLayout();
    }

    private void buildLayout() {

        // Stream placeholder
        StreamingButton streamButton = new StreamingButton(executing);
        this.soundsActive = streamButton.getSoundsProperty();

        streamButton.setOnAction(event -> {
            // With no push query, pressing the button only logs an error.
            if (pushQuery != null) {
                BackgroundTask task = BackgroundTask
                        .of(() -> {
                            // Cancels the local execution first, then requests termination on the
                            // server. The value returned by execute() becomes the task result that
                            // onSuccess receives.
                            log.info("Terminating push query with id {}", pushQuery.getQueryId());
                            // Cancel the query execution
                            pushQuery.cancel();

                            return appContext
                                    .getKsqlService()
                                    .terminatePushQuery(clusterContext, pushQuery.getClient(), pushQuery.getQueryId())
                                    .execute();
                        })
                        .onFailure(t -> log.error("A problem occurred when trying to terminate push query", t))
                        .onSuccess(r -> {
                            log.info("Successfully terminated push query with id {}", pushQuery.getQueryId());
                            appContext.getNotifier().showMessage(String
                                    .format("%s", Localizer.translate("Terminated push query")));
                        });
                // The task runs on the app task runner with a status message that names the query,
                // e.g. "Terminating query q1...".
                String statusAppMessage = "Terminating query " + pushQuery.getQueryId() + "...";
                appContext.getTaskRunner().run(statusAppMessage, task);
            } else {
                log.error("RowSubscriber was unexpectedly null");
            }
        });

        // An empty raw TableView shows this placeholder until a real results table replaces it.
        TableView base = new TableView();
        base.setPlaceholder(new Label("No results to display yet..."));

        // Called before the stream button is added, so the table lands at index 0 of the holder
        // and the button follows it, drawn above.
        replaceResultsTable(base);

        // Anchor pane styling
        AnchorPane.setBottomAnchor(streamButton, 10.0);
        AnchorPane.setRightAnchor(streamButton, 10.0);

        resultsHolder.getChildren().add(streamButton);

        VBox.setVgrow(resultsHolder, Priority.ALWAYS);

        // Finally add components
        getChildren().addAll(resultsTableModel.getSearchBar(), resultsHolder);
    }

    public void replaceResultsTable(TableView<?> newTable) {
        // Create the wrapper
        OverlayTableView overlayTableView = new OverlayTableView(newTable);
        overlayTableView.setReShowHiddenOnTableChange(false);

        // The check is on this pane's own children, which are only added at the end of
        // buildLayout. The first call inserts at index 0 of resultsHolder. Later calls replace
        // index 0 of resultsHolder, which holds the table.
        if (!getChildren().isEmpty()) {
            // Replace the first child (table)
            resultsHolder.getChildren().set(0, overlayTableView);
        } else {
            // Add the table
            resultsHolder.getChildren().addFirst(overlayTableView);
        }
    }

    @Override
    public void cleanupToClose() {
        // Cancels the local execution only. Unlike the stream button, it sends no terminate
        // request to the server.
        if (pushQuery != null) {
            pushQuery.cancel();
        }
    }

    public BooleanProperty soundsProperty() {
        return soundsActive;
    }
}
