/*
 * Builds a toolbar with one execute button. The button's action receives all the shared editor
 * properties, and its label switches between running the whole text and running the selection. The
 * fields only carry these properties into ExecuteKsqlAction.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import core.actions.ExecuteKsqlAction;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import core.ksql.QueryEvent;
import core.ksql.QueryExecution;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;

public class KsqlEditorToolBar extends ToolBar {

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    /**
     * Field names follow the constructor parameters, not the values a caller supplies. For the
     * editor tab, sharedText carries the editor query text and queryText carries the search text.
     */
    private final StringProperty sharedText;
    private final StringProperty queryText;
    private final StringProperty statusText;
    private final ObjectProperty<QueryExecution> selectedRecord;
    private final ObjectProperty<QueryEvent> selectedEntry;
    private final BooleanProperty hasSelection;
    private final BooleanProperty executing;

    public KsqlEditorToolBar(AppContext appContext,
                             ClusterContext clusterContext,
                             StringProperty queryText,
                             StringProperty sharedText,
                             BooleanProperty hasSelection,
                             StringProperty statusText,
                             BooleanProperty executing,
                             ObjectProperty<QueryExecution> selectedRecord,
                             ObjectProperty<QueryEvent> selectedEntry) {

        this.sharedText = sharedText;
        this.hasSelection = hasSelection;
        this.executing = executing;
        this.setId("ksqlEditorToolBar");

        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.queryText = queryText;
        this.selectedRecord = selectedRecord;
        this.statusText = statusText;
        this.selectedEntry = selectedEntry;
        buildControls();
    }

    private void buildControls() {
        Button executeKsqlButton = new SummaryHelper(AppIcons.getInstance()).createButton(
                MenuAction.KSQLDB_EXECUTE, new ExecuteKsqlAction(this, appContext, clusterContext, queryText, sharedText, statusText, selectedRecord, executing, selectedEntry));
        // Any binding createButton placed on the label is dropped, because JavaFX throws when
        // setText is called on a bound property.
        executeKsqlButton.textProperty().unbind();
        // subscribe runs at once with the current value, so the label is right from the start.
        // After that it follows every change of hasSelection.
        hasSelection.subscribe(selected -> {
            if (!selected) {
                executeKsqlButton.setText("Execute KSQL");
            } else {
                executeKsqlButton.setText("Execute selected");
            }
        });

        this.getItems().addAll(executeKsqlButton);
        this.getStyleClass().add("mainToolbar");
        this.getStyleClass().add("tab-content-toolbar");
    }
}
