/*
 * Builds the queries pane: a filter row with a refresh button on top, and an overlay-wrapped
 * QueryInfoTable in the centre. The loader created in build supplies both the query list and the
 * refresh action. The filter box wraps that list, a SortedList wraps the filtered result, and the
 * table reads the sorted view. Loaded queries are therefore filtered first and then sorted before
 * they are shown.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import io.confluent.ksql.api.client.QueryInfo;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

public class QueryInfoView extends BorderPane {

    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    private final String tabName;

    private final StringProperty filterText = new SimpleStringProperty("");

    public QueryInfoView(AppContext guiContext, ClusterContext clusterContext, String tabName) {

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.tabName = tabName;

        // Runs afterburner member injection on this view before build. The lookup returns null for
        // every key, and injected fields are in place before any child control is created.
        PresenterFactory.discover().injectMembers(this, c -> null);

        build();
    }

    private void build() {

        QueryInfoTableLoader presenter = new QueryInfoTableLoader(this, guiContext, clusterContext, tabName);

        // Each query's searchable text joins its id, SQL, type name, sink and sink topic with no
        // separator, and an absent sink or sink topic adds nothing. For example, id "Q1" of type
        // PERSISTENT with no sink gives "Q1", then the SQL, then "PERSISTENT".
        FilterSearchHbox filterSearchBox = FilterSearchFactory.createFilterSearchBox(
                Localizer.localize("Filter queries..."),
                presenter.getQueries(),
                (QueryInfo qi) ->
                        qi.getId()+        // queryId
                        qi.getSql()+       // ksql
                        qi.getQueryType().name()+  // type
                        qi.getSink().orElse("")+   // sink
                        qi.getSinkTopic().orElse(""));  // sink topic

        // The button is appended to the filter row's children, so it sits after the search
        // controls in the same row.
        Button refreshBtn = ToolbarButtons.refreshButton(Localizer.localize("Refresh All Queries"));
        refreshBtn.setOnAction(e -> presenter.refresh());
        filterSearchBox.getChildren().addAll(refreshBtn);

        // Below the filter row, a SortedList wraps the box's filtered list so filtering happens
        // before sorting. The table's placeholder is a fetch box that calls the same loader
        // refresh when no rows are shown.
        this.setTop(filterSearchBox);

        // Filter predicate and SortedList
        SortedList<QueryInfo> sortedList = new SortedList<>(filterSearchBox.getFilteredList());

        // Main Table
        QueryInfoTable queryInfoTable = new QueryInfoTable(
                sortedList, guiContext, clusterContext,
                ToolbarButtons.fetchBox(
                        "No queries to display...",
                        presenter::refresh));

        // Overlay + Pane
        OverlayTableView overlayTableView = new OverlayTableView(queryInfoTable, "Queries");
        // The table goes into the centre inside an OverlayTableView titled "Queries", not
        // directly.
        this.setCenter(overlayTableView);
    }
}
