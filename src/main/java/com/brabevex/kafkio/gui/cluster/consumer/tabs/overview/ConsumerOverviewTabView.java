/*
 * Shows a consumer group's overview as six cards (state, members, assigned topics, assigned
 * partitions, coordinator and total lag) inside a grid loaded from FXML. The constructor stores
 * the group holder and then loads the view. That load step injects the card fields and runs
 * initialize. initialize builds the ConsumerOverviewViewModel over the same holder, and bindCards
 * ties each card to one of its properties, so the cards follow every update the view model makes.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.overview;

import atlantafx.base.controls.Card;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.CardHelper;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.ValueFormat;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import lombok.Getter;

public class ConsumerOverviewTabView extends StackPane {

    private final ClusterContext clusterContext;

    private final ConsumerGroupHolder<ConsumerGroup> consumerGroup;

    @Getter
    private ConsumerOverviewViewModel viewModel;

    @FXML
    private GridPane cardGridPane;

    @FXML
    private Card stateCard;

    @FXML
    private Card membersCard;

    @FXML
    private Card assignedTopicsCard;

    @FXML
    private Card assignedPartitionsCard;

    @FXML
    private Card coordinatorIdCard;

    @FXML
    private Card totalLagCard;

    public ConsumerOverviewTabView(final ClusterContext clusterContext,
                                   final ConsumerGroupHolder<ConsumerGroup> consumerGroup) {

        // Both fields must be set before load below, because load runs initialize, which reads
        // consumerGroup.
        this.clusterContext = clusterContext;
        this.consumerGroup = consumerGroup;

        ViewLoader.view(this).root(this).load();
    }

    @FXML
    private void initialize() {

        // Created here rather than in the constructor so the view model exists only once the FXML
        // card fields are injected; bindCards below depends on it.
        this.viewModel = new ConsumerOverviewViewModel(this.consumerGroup);
        // The grid is visible only while the holder reports a present group, so when the group is
        // absent the cards, which keep their last values, are not shown.
        this.cardGridPane.visibleProperty().bind(this.consumerGroup.presentProperty());

        bindCards();
    }

    private void bindCards() {

        CardHelper.leftmostCard(this.stateCard, "State", "title-4", this.viewModel.getState());

        // Each numeric card gets a string binding that depends on its property, so
        // ValueFormat.formatNumber runs again whenever the view model sets a new value; the state
        // card takes the string property directly.
        CardHelper.plainCard(this.membersCard, "Members", "title-4",
                Bindings.createStringBinding(
                        () -> ValueFormat.formatNumber(this.viewModel.getMembers().get()),
                        this.viewModel.getMembers()));

        CardHelper.plainCard(this.assignedTopicsCard, "Assigned Topics", "title-4",
                Bindings.createStringBinding(
                        () -> ValueFormat.formatNumber(this.viewModel.getAssignedTopics().get()),
                        this.viewModel.getAssignedTopics()));

        CardHelper.plainCard(this.assignedPartitionsCard, "Assigned Partitions", "title-4",
                Bindings.createStringBinding(
                        () -> ValueFormat.formatNumber(this.viewModel.getAssignedPartitions().get()),
                        this.viewModel.getAssignedPartitions()));

        CardHelper.plainCard(this.coordinatorIdCard, "Coordinator", "title-4",
                Bindings.createStringBinding(
                        () -> ValueFormat.formatNumber(this.viewModel.getCoordinatorId().get()),
                        this.viewModel.getCoordinatorId()));

        CardHelper.rightmostCard(this.totalLagCard, "Total Lag", "title-4",
                Bindings.createStringBinding(
                        () -> ValueFormat.formatNumber(this.viewModel.getTotalLag().get()),
                        this.viewModel.getTotalLag()));
    }

}
