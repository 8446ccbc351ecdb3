/*
 * Builds the ksqlDB tables pane: a filter row with a refresh button on top, and a TableInfoTable
 * inside an overlay in the centre. The TableInfoTableLoader made in build supplies the list of
 * tables and the refresh action. Rows move from that list through the filter box's filtered list
 * and a SortedList into the table, so filtering always comes before sorting.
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

import io.confluent.ksql.api.client.TableInfo;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

public class TableInfoView extends BorderPane {

    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    private final String tabName;

    private final StringProperty filterText = new SimpleStringProperty("");

    public TableInfoView(AppContext guiContext, ClusterContext clusterContext, String tabName) {

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.tabName = tabName;

        // Performs afterburner member injection before build, with a lookup that returns null for
        // every key.
        PresenterFactory.discover().injectMembers(this, c -> null);

        build();
    }

    private void build() {

        TableInfoTableLoader presenter = new TableInfoTableLoader(this, guiContext, clusterContext, tabName);

        // A table's searchable text is its name, topic, key format and value format joined with no
        // separator. For example, "users", "users_t", "KAFKA" and "AVRO" give
        // "usersusers_tKAFKAAVRO".
        FilterSearchHbox filterSearchBox = FilterSearchFactory.createFilterSearchBox(
                Localizer.localize("Filter tables..."),
                presenter.getTables(),
                (TableInfo si) ->
                        si.getName() +         // table name
                        si.getTopic() +        // topic name
                        si.getKeyFormat() +    // key format
                        si.getValueFormat());  // value format

        // The button is added at the end of the filter row and calls the same loader refresh that
        // the placeholder's fetch action uses.
        Button refreshBtn = ToolbarButtons.refreshButton(Localizer.localize("Refresh All Tables"));
        refreshBtn.setOnAction(e -> presenter.refresh());
        filterSearchBox.getChildren().addAll(refreshBtn);


        // The filter row sits on top. The SortedList created next wraps its filtered list, so the
        // table only sees rows that pass the filter.
        this.setTop(filterSearchBox);

        // Filter predicate and SortedList
        SortedList<TableInfo> sortedList = new SortedList<>(filterSearchBox.getFilteredList());

        // Main Table
        TableInfoTable streamInfoTable = new TableInfoTable(
                sortedList, guiContext, clusterContext,
                ToolbarButtons.fetchBox(
                        "No tables to display...",
                        presenter::refresh));

        // Overlay + Pane
        OverlayTableView overlayTableView = new OverlayTableView(streamInfoTable, "Tables");
        // The table reaches the centre wrapped in an OverlayTableView titled "Tables".
        this.setCenter(overlayTableView);
    }
}
