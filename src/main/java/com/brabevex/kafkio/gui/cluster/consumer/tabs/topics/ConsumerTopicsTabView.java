/*
 * Builds the subscribed-topics tab: a filter box above a table of TopicRow entries, both placed in
 * topVbox. initialize creates ConsumerTopicsViewModel and hands its topicRows to the filter box,
 * keyed on the topic name. It then wraps the resulting filtered list in a SortedList and gives
 * that to ConsumerTopicsTable, so rows flow from view model to filter to sort to table.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics.ConsumerTopicsTable;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics.TopicRow;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class ConsumerTopicsTabView extends BorderPane {

    private final ClusterContext clusterContext;

    private final ConsumerGroupHolder<ConsumerGroup> consumerGroup;

    @FXML
    private VBox topVbox;

    @Getter
    private ConsumerTopicsViewModel viewModel;

    @Inject
    private AppContext hostContext;

    public ConsumerTopicsTabView(final ClusterContext clusterContext,
                                 final ConsumerGroupHolder<ConsumerGroup> consumerGroup) {

        this.clusterContext = clusterContext;
        // Set before load because load runs initialize, which passes these to the view model and
        // the table.
        this.consumerGroup = consumerGroup;

        ViewLoader.view(this).root(this).load();
    }

    @FXML
    private void initialize() {
        // hostContext must already be injected here: the view model calls Objects.requireNonNull
        // on it and throws NullPointerException otherwise.
        this.viewModel = new ConsumerTopicsViewModel(this.clusterContext, this.hostContext, consumerGroup);

        final FilterSearchHbox  filterHbox = FilterSearchFactory.createFilterSearchBox(Localizer.translate("Filter subscribed topics..."),
                this.viewModel.getTopicRows(),
                TopicRow::getTopic);

        // Added first so the filter box sits above the table in the VBox.
        this.topVbox.getChildren().add(filterHbox);

        final FilteredList<TopicRow> filteredList = filterHbox.getFilteredList();
        final ConsumerTopicsTable mainTable = createTable(filteredList);

        this.topVbox.getChildren().add(new OverlayTableView(mainTable, "Subscribed"));
        VBox.setVgrow(mainTable, Priority.ALWAYS);
    }

    private ConsumerTopicsTable createTable(final FilteredList<TopicRow> filteredList) {

        // The SortedList sits on top of the filtered list, so sorting applies only to rows that
        // pass the filter; ConsumerTopicsTable binds its comparator to the table's own.
        final SortedList<TopicRow> sortedList = new SortedList<>(filteredList);

        final ConsumerTopicsTable table = new ConsumerTopicsTable(sortedList,
                this.hostContext,
                this.clusterContext,
                AppIcons.getSettings());
        table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        return table;
    }
}
