/*
 * Shows the outcome of whichever query event gets selected. An event that carries an execution
 * gets a live QueryResultsPane: its table is built once the column header arrives and then fills
 * row by row. Any other event gets a static table built from its result, with a search bar above
 * it. Every new selection first calls cleanupToClose, so the previous pane is stopped and the
 * sounds flag is unbound and reset to false before the next view replaces the center.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable.DynamicResultsTable;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable.ResultsTableBuilder;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import core.ksql.QueryEvent;
import core.ksql.QueryExecution;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The results of the editor's last execution: a statement's result table, or the rows of a query
 * as they stream in.
 */
public class ResultsView extends BorderPane implements Cleanable {

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    /**
     * Follows the live pane's sounds setting through a binding, and is false whenever no streaming
     * pane is shown.
     */
    private final BooleanProperty sounds = new SimpleBooleanProperty(false);
    /**
     * Holds only a streaming pane; static result tables are never stored here, so this stays null
     * while one is shown.
     */
    private Cleanable current;

    public ResultsView(ClusterContext clusterContext, AppContext appContext,
                       ObjectProperty<QueryExecution> selectedRecord, ObjectProperty<QueryEvent> selectedEntry) {
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        setId("ksqlResultsView");
        setCenter(new Label("No results to display yet..."));
        // Null selections are ignored, so the last results stay on screen when the selection
        // clears.
        selectedEntry.addListener((observable, oldEvent, event) -> {
            if (event != null) {
                show(event);
            }
        });
    }

    private void show(QueryEvent event) {
        // Runs before either branch, so a previous running query is stopped and sounds is unbound
        // before the new view is built and bound.
        cleanupToClose();
        if (event.getExecution() != null) {
            QueryExecution execution = event.getExecution();
            DynamicResultsTable results = new DynamicResultsTable(appContext.getSettings().getTableSettings());
            QueryResultsPane pane = new QueryResultsPane(appContext, clusterContext, execution, execution.runningProperty(), results);
            // The columns are known only once the header arrives, so the pane's table is then
            // swapped for one built from those names; rows keep going into the same
            // DynamicResultsTable, whose sorted items the built table shows.
            execution.setOnHeader(names -> pane.replaceResultsTable(results.build(names)));
            execution.setOnRow(results::addRow);
            sounds.bind(pane.soundsProperty());
            current = pane;
            setCenter(pane);
        } else {
            ResultsTableBuilder builder = new ResultsTableBuilder(appContext.getSettings().getTableSettings());
            builder.populate(event.getResult());
            OverlayTableView table = new OverlayTableView(builder.getTable());
            VBox.setVgrow(table, Priority.ALWAYS);
            setCenter(new VBox(builder.getSearchBar(), table));
        }
    }

    /**
     * Whether the streamed rows are announced with a sound.
     */
    public ObservableValue<Boolean> soundsProperty() {
        return sounds;
    }

    /**
     * Stops reading the running query, if any.
     */
    @Override
    public void cleanupToClose() {
        if (current != null) {
            current.cleanupToClose();
            current = null;
        }
        // Unbinding comes first because JavaFX refuses to set a bound property directly.
        sounds.unbind();
        sounds.set(false);
    }
}
