/*
 * JavaFX pane for the cluster overview screen, loaded from FXML in its constructor. Loading
 * injects the FXML controls and then calls initialize, which creates the view model, sets the
 * subtitle, binds every card to a view-model observable, wires the configuration code area and
 * search bar, and starts the first refresh. Later refreshes go through refreshData, which hands
 * this view to the view model so failures can be shown over its window.
 */
package com.brabevex.kafkio.gui.cluster.overview;

import atlantafx.base.controls.Card;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.CodeAreaSearchTextBar;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.JSONCodeArea;
import com.brabevex.common.javafx.gui.controls.helpers.CardHelper;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClusterSectionLabel;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.fasterxml.jackson.databind.JsonNode;

import app.buildinfo.BuildInfo;

import jakarta.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import lombok.Getter;

public class OverviewView extends BorderPane {

    @FXML
    private GridPane gridPane;
    @FXML
    private CodeAreaSearchTextBar configSearchTextBar;
    @FXML
    private Card brokerCountCard;
    @FXML
    private Card topicCountCard;
    @FXML
    private Card versionCard;
    @FXML
    private Card hasKsqlCard;
    @FXML
    private Card hasKafkaConnectCard;
    @FXML
    private Card hasSchemaRegistryCard;
    @FXML
    private Card hasTopicDeletionCard;
    @FXML
    private Card hasAclViewCard;
    @FXML
    private Card hasAclEditCard;
    @FXML
    private Card statusCard;
    @FXML
    private Card controllerCard;
    @FXML
    private Card partitionsCard;
    @FXML
    private Card urpCard;
    @FXML
    private Card inSyncCard;
    @FXML
    private BorderPane jsonCodeAreaPane;

    /**
     * Assigned before loading because initialize, which runs during load, reads it.
     */
    private final ClusterContext clusterContext;

    /**
     * Null until initialize runs during loading.
     */
    @Getter
    private ClusterOverviewViewModel viewModel;

    @FXML
    private Label headingLbl;

    @FXML
    private Label paneSubTitle;

    @FXML
    private Button refreshButton;

    @FXML
    private ClusterSectionLabel paneTitle;

    /**
     * initialize passes this to the view model, whose constructor rejects null, so it must be
     * injected before the FXML initialization runs.
     */
    @Inject
    private AppContext host;

    @Inject
    private BuildInfo buildInfo;

    public OverviewView(ClusterContext clusterContext) {

        this.clusterContext = clusterContext;
        // The order matters: clusterContext is set first, then load populates the FXML fields and
        // invokes initialize.
        ViewLoader.view(this).root(this).load();
    }

    @FXML
    private void initialize() {
        // Created first because setupCards, setupConfigArea and refreshData all read viewModel.
        this.viewModel = new ClusterOverviewViewModel(clusterContext, host);
        // The cluster name follows an em dash with two spaces on each side, to sit beside the
        // title label.
        paneSubTitle.textProperty().set("  \u2014  " + clusterContext.getClusterProperties().getName());

        setupCards();
        setupConfigArea();
        // The initial load starts here, so the cards show their default values until the first
        // fetch completes.
        refreshData();
        paneTitle.setDuplication(clusterContext, getClass());

    }

    private void setupConfigArea() {
        // Starts empty; the listener below fills it once a refresh sets the config.
        JSONCodeArea jsonCodeArea = CodeAreas.createJsonArea(jsonCodeAreaPane, "", false);
        jsonCodeAreaPane.getStyleClass().add("light-border-top");
        // The listener replaces the entire text on each change, so the area always shows the
        // latest serialized config.
        viewModel.getClusterConfig().addListener((v, o, n) -> jsonCodeArea.replaceText(n));
        configSearchTextBar.setCodeArea(jsonCodeArea);
    }

    /**
     * Annotated so the FXML can reference it as an event handler.
     */
    @FXML
    private void refreshData() {
        viewModel.refresh(this);
    }

    private void setupCards() {

        // One shared display setting is passed to both info cards, so their explanatory text
        // follows that setting.
        BooleanProperty infoEnabled = host.getSettings().getDisplaySettings().showInfoProperty();
        CardHelper.topLeftmostCard(statusCard, "Status", "title-4", viewModel.getStatus());
        CardHelper.plainCard(versionCard, "Version", "title-4", viewModel.getVersion());
        // Integer properties go through asString so every card receives a string observable; the
        // controller card shows -1 when none is reported.
        CardHelper.plainCard(brokerCountCard, "Brokers", "title-4", viewModel.getBrokerCount().asString());
        CardHelper.topRightmostCard(controllerCard, "Active Controller", "title-4", viewModel.getActiveController().asString());
        CardHelper.bottomLeftmostCard(topicCountCard, "Topics", "title-4", viewModel.getTopicCount().asString());
        CardHelper.plainCard(partitionsCard, "Partitions", "title-4", viewModel.getPartitionsSummary());
        CardHelper.leftmostCardWithInfo(urpCard, "URP",
                "Under-Replicated Partitions (URPs) are partitions where the number of in-sync replicas (ISRs) are less than the configured replication factor for that partition.",
                infoEnabled, "title-4", viewModel.getUnderReplicatedPartitions().asString());
        CardHelper.bottomRightmostCardWithInfo(inSyncCard, "In-sync Replicas",
                "In-Sync Replicas (ISRs) refer to the set of replicas that are fully caught up with the leader replica for a given partition.",
                infoEnabled, "title-4", viewModel.getInSyncReplicasSummary());

        // The feature cards show the view model's localized Yes/No text, which updates with each
        // refresh.
        CardHelper.leftmostCard(hasSchemaRegistryCard, "Schema Registry", "title-4", viewModel.getSchemaRegistryText());
        CardHelper.plainCard(hasKafkaConnectCard, "Kafka Connect", "title-4", viewModel.getKafkaConnectText());
        CardHelper.plainCard(hasKsqlCard, "KSQL", "title-4", viewModel.getKsqlDbText());
        CardHelper.plainCard(hasTopicDeletionCard, "Topic Deletion", "title-4", viewModel.getTopicDeletionText());
        CardHelper.plainCard(hasAclViewCard, "ACL View", "title-4", viewModel.getAclViewText());
        CardHelper.rightmostCard(hasAclEditCard, "ACL Edit", "title-4", viewModel.getAclEditText());

    }

    /**
     * Recursively mirrors a JSON node as tree items, expanding each one: object fields become
     * children named by field, array elements become "[i]" children, and scalars become a leaf
     * holding their text. For {"a":[1]} the parent gets "a", then "[0]", then "1".
     */
    private void buildTree(JsonNode node, TreeItem<String> parent) {
        parent.setExpanded(true);

        if (node.isObject()) {
            node.fieldNames().forEachRemaining(fieldName -> {
                JsonNode childNode = node.get(fieldName);
                TreeItem<String> childItem = new TreeItem<>(fieldName);
                parent.getChildren().add(childItem);
                buildTree(childNode, childItem);
            });
        } else if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                JsonNode childNode = node.get(i);
                String label = "[" + i + "]";
                TreeItem<String> childItem = new TreeItem<>(label);
                parent.getChildren().add(childItem);
                buildTree(childNode, childItem);
            }
        } else {
            // Leaf value (string, number, etc.), just add as a display node
            TreeItem<String> valueItem = new TreeItem<>(node.asText());
            parent.getChildren().add(valueItem);
        }
    }

}
