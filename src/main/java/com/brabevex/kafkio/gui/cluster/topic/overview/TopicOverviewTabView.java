package com.brabevex.kafkio.gui.cluster.topic.overview;

import atlantafx.base.controls.Card;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.CardHelper;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.topic.overview.table.TopicPartitionTable;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import java.text.NumberFormat;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lombok.Generated;

/**
 * The view for the topic overview tab: summary cards and the partition table.
 */
public class TopicOverviewTabView extends StackPane {

    private final ClusterContext clusterContext;
    private final DumpSettings topic;
    @FXML
    private Button refreshButton;
    @FXML
    private GridPane gridPane;
    @FXML
    private VBox topVbox;
    @FXML
    private Card urpCard;
    @FXML
    private Card inSyncReplicasCard;
    @FXML
    private Card messageCountCard;
    @FXML
    private Card partitionsCard;
    @FXML
    private Card replicationFactorCard;
    @Inject
    private AppContext appContext;

    private TopicOverviewViewModel viewModel;

    /**
     * Instantiates a new Topic overview controller.
     *
     * @param topic the topic
     */
    public TopicOverviewTabView(ClusterContext clusterContext, DumpSettings topic) {
        this.clusterContext = clusterContext;
        this.topic = topic;
        ViewLoader.view(this)
                .root(this)
                .load();
    }

    @FXML
    private void initialize() {
        viewModel = new TopicOverviewViewModel(clusterContext, topic, appContext);
        bindCards();
        var topicPartitionTable = new TopicPartitionTable(viewModel.getPartitionDetails(), appContext, AppIcons.get());
        topVbox.getChildren().add(new OverlayTableView(topicPartitionTable, "Partitions"));
        refreshButton.widthProperty().addListener((o, oldV, newV) -> AnchorPane.setRightAnchor(gridPane, newV.doubleValue() + 8.0));
        viewModel.load(this);
    }

    private void bindCards() {
        BooleanProperty highlightUnderReplicated = appContext.kafkaTools().clusterSettings().highlightUnderReplicated();
        CardHelper.leftmostCard(partitionsCard, "Partitions", "title-4", viewModel.getPartitionCount().asString());
        CardHelper.plainCard(replicationFactorCard, "Replication Factor", "title-4", viewModel.getReplicationFactor().asString());
        CardHelper.leftmostCardWithInfo(urpCard, "URP", "Under-Replicated Partitions (URPs) are partitions where the number of in-sync replicas (ISRs) are less than the configured replication factor for that partition.", highlightUnderReplicated, "title-4", viewModel.getUnderReplicatedPartitions().asString());
        CardHelper.leftmostCardWithInfo(inSyncReplicasCard, "In-sync Replicas", "In-Sync Replicas (ISRs) refer to the set of replicas that are fully caught up with the leader replica for a given partition.", highlightUnderReplicated, "title-4", viewModel.getReplicaSummary());
        CardHelper.rightmostCard(messageCountCard, "Message Count", "title-4", viewModel.getMessageCount().map(number -> NumberFormat.getNumberInstance().format(number)));
    }

    @FXML
    private void refresh() {
        viewModel.load(this);
    }

    @Generated
    public TopicOverviewViewModel getViewModel() {
        return viewModel;
    }
}
