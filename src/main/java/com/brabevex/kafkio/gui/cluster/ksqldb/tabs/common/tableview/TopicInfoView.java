/*
 * Builds the ksqlDB topics pane. On top is a header stacking a titled note over a filter row with
 * a refresh button, and in the centre is an overlay-wrapped TopicInfoTable. The
 * TopicInfoTableLoader made in build supplies the topic list and the refresh action. That list
 * passes through the filter box and a SortedList before the table shows it, so topics are filtered
 * and then sorted.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import io.confluent.ksql.api.client.TopicInfo;

import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class TopicInfoView extends BorderPane {

    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    private final String tabName;

    public TopicInfoView(AppContext guiContext, ClusterContext clusterContext, String tabName) {

        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.tabName = tabName;

        // Injects this view's members through afterburner before any control is built. The lookup
        // returns null for every key.
        PresenterFactory.discover().injectMembers(this, c -> null);

        build();
    }

    private void build() {

        TopicInfoTableLoader presenter = new TopicInfoTableLoader(this, guiContext, clusterContext, tabName);

        // Only the topic name is searchable here, unlike the other panes, which join several
        // fields.
        FilterSearchHbox filterSearchBox = FilterSearchFactory.createFilterSearchBox(
                Localizer.localize("Filter topics..."),
                presenter.getTopics(),
                TopicInfo::getName);

        // The refresh button is appended to the filter row and calls the same loader refresh as
        // the placeholder's fetch action.
        Button refreshBtn = ToolbarButtons.refreshButton(Localizer.localize("Refresh All Topics"));
        refreshBtn.setOnAction(e -> presenter.refresh());
        filterSearchBox.getChildren().addAll(refreshBtn);

        // Header for the pane
        VBox headerBox = new VBox();
        // The header label carries a title and an explanatory note. Insets(0, 0, 0, 8) sets an
        // 8-pixel left margin only, and the VBox stacks this label above the filter row.
        LabelAndNote l = new LabelAndNote();
        l.setText("ksqlDB Topics");
        l.setNote("These topics represent the topics which ksqlDB can see (and therefore utilise as part of streams and tables). To fully manage topics, use the Topics module.");
        l.getStyleClass().add("section-header");
        VBox.setMargin(l, new Insets(0, 0, 0, 8));

        headerBox.getChildren().addAll(l, filterSearchBox);

        // The whole header, not just the filter row, goes on top. The SortedList created next
        // wraps the filter box's filtered list.
        this.setTop(headerBox);

        // Filter predicate and SortedList
        SortedList<TopicInfo> sortedList = new SortedList<>(filterSearchBox.getFilteredList());

        // Main Table
        TopicInfoTable topicInfoTable = new TopicInfoTable(
                sortedList, guiContext, clusterContext,
                ToolbarButtons.fetchBox(
                        "No topics to display...",
                        presenter::refresh));

        // Overlay + Pane
        OverlayTableView overlayTableView = new OverlayTableView(topicInfoTable, "Topics");
        // The table is placed in the centre inside an OverlayTableView titled "Topics".
        this.setCenter(overlayTableView);
    }
}
