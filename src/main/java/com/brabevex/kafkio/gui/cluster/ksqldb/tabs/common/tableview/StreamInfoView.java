/*
 * Builds the streams pane: a filter row with a refresh button on top, and an overlay-wrapped
 * StreamInfoTable in the centre. The StreamInfoTableLoader made in build provides the stream list
 * and the refresh action. That list flows through the filter box's filtered list, then a
 * SortedList, and then into the table, so every loaded stream is filtered before it is sorted.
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

import io.confluent.ksql.api.client.StreamInfo;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

public class StreamInfoView extends BorderPane {

    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    private final String tabName;

    private final StringProperty filterText = new SimpleStringProperty("");

    public StreamInfoView(AppContext guiContext, ClusterContext clusterContext, String tabName) {

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.tabName = tabName;

        // Afterburner injects this view's members before build runs. It uses a lookup that returns
        // null for every key.
        PresenterFactory.discover().injectMembers(this, c -> null);

        build();
    }

    private void build() {

        StreamInfoTableLoader presenter = new StreamInfoTableLoader(this, guiContext, clusterContext, tabName);

        // A stream's searchable text is its name, topic, key format and value format joined with
        // no separator. For example, name "orders", topic "orders_t", key format "KAFKA" and value
        // format "JSON" give "ordersorders_tKAFKAJSON".
        FilterSearchHbox filterSearchBox = FilterSearchFactory.createFilterSearchBox(
                Localizer.localize("Filter streams..."),
                presenter.getStreams(),
                (StreamInfo si) ->
                        si.getName() +         // stream name
                        si.getTopic() +        // topic name
                        si.getKeyFormat() +    // key format
                        si.getValueFormat());  // value format

        // The refresh button joins the filter row after its existing children and calls the same
        // loader refresh as the placeholder's fetch action.
        Button refreshBtn = ToolbarButtons.refreshButton(Localizer.localize("Refresh All Streams"));
        refreshBtn.setOnAction(e -> presenter.refresh());
        filterSearchBox.getChildren().addAll(refreshBtn);


        // The filter row goes on top. The SortedList created next wraps its filtered list, so the
        // table only sees streams that pass the filter.
        this.setTop(filterSearchBox);

        // Filter predicate and SortedList
        SortedList<StreamInfo> sortedList = new SortedList<>(filterSearchBox.getFilteredList());

        // Main Table
        StreamInfoTable streamInfoTable = new StreamInfoTable(
                sortedList, guiContext, clusterContext,
                ToolbarButtons.fetchBox(
                        "No streams to display...",
                        presenter::refresh));

        // Overlay + Pane
        OverlayTableView overlayTableView = new OverlayTableView(streamInfoTable, "Streams");
        // The table is shown through an OverlayTableView titled "Streams", placed in the centre.
        this.setCenter(overlayTableView);
    }
}
