package com.brabevex.kafkio.gui.cluster;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.gui.util.ClusterIndicators;
import com.brabevex.kafkio.gui.cluster.topic.TopicsView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Shape;

import lombok.extern.slf4j.Slf4j;

/**
 * The tabs of the open clusters in the main window. Each tab lists the cluster's sections on the
 * left and shows the selected one; a section's view is made the first time it is selected.
 */
@Slf4j
public class ClusterTabs extends TabPane {

    /**
     * A section of an open cluster; without a view factory it says that it is not available yet.
     */
    public record Section(String name, BiFunction<AppContext, ClusterContext, Node> viewFactory) {
    }

    public static final List<Section> SECTIONS = List.of(
            new Section("Overview", (app, cluster) -> new com.brabevex.kafkio.gui.cluster.overview.OverviewView(cluster)),
            new Section("Brokers", (app, cluster) -> new com.brabevex.kafkio.gui.cluster.broker.BrokersView(cluster)),
            new Section("Topics", (app, cluster) -> new TopicsView(cluster)),
            new Section("Consumers", (app, cluster) -> new com.brabevex.kafkio.gui.cluster.consumer.ConsumersView(cluster)),
            new Section("ACLs", com.brabevex.kafkio.gui.cluster.acl.AclView::new),
            new Section("Schema Registry", (app, cluster) -> new com.brabevex.kafkio.gui.cluster.schemaregistry.SchemaRegistryView(app, cluster)),
            new Section("Kafka Connect", (app, cluster) -> new com.brabevex.kafkio.gui.cluster.connect.ConnectView(app, cluster)),
            new Section("ksqlDB", (app, cluster) -> new com.brabevex.kafkio.gui.cluster.ksqldb.KsqlDbView(app, cluster)));

    private final AppContext context;

    public ClusterTabs(AppContext context) {
        this.context = context;
        setId("clusterTabs");
        setTabClosingPolicy(TabClosingPolicy.ALL_TABS);
    }

    /**
     * Opens a tab for the cluster, or selects it when it is open already.
     */
    public void open(ClusterContext cluster) {
        for (Tab tab : getTabs()) {
            if (tab.getUserData() == cluster) {
                getSelectionModel().select(tab);
                return;
            }
        }
        log.info("Opening cluster {}", cluster.getIdName());
        Tab tab = new Tab(cluster.getClusterProperties().getName(), new ClusterView(cluster));
        tab.setUserData(cluster);
        Shape triangle = ClusterIndicators.createClusterTriangle(cluster);
        if (triangle != null) {
            tab.setGraphic(triangle);
        }
        tab.setOnClosed(event -> ((ClusterView) tab.getContent()).cleanupToClose());
        getTabs().add(tab);
        getSelectionModel().select(tab);
        context.getClusterStatsPoller().start();
    }

    /**
     * Closes the cluster's tab, if it is open.
     */
    public void close(ClusterContext cluster) {
        getTabs().removeIf(tab -> {
            if (tab.getUserData() != cluster) {
                return false;
            }
            ((ClusterView) tab.getContent()).cleanupToClose();
            return true;
        });
    }

    public Optional<ClusterContext> getSelectedCluster() {
        return Optional.ofNullable(getSelectionModel().getSelectedItem())
                .map(tab -> (ClusterContext) tab.getUserData());
    }

    /**
     * One open cluster: the section list and the selected section's view.
     */
    private class ClusterView extends BorderPane implements Cleanable {
        private final ClusterContext cluster;
        private final Map<Section, Node> views = new HashMap<>();
        private final ListView<Section> sections = new ListView<>();

        ClusterView(ClusterContext cluster) {
            this.cluster = cluster;
            getStyleClass().add("cluster-view");
            sections.getStyleClass().add("cluster-sections");
            sections.getItems().setAll(SECTIONS);
            sections.setCellFactory(list -> new javafx.scene.control.ListCell<>() {
                @Override
                protected void updateItem(Section item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : Localizer.translate(item.name()));
                }
            });
            sections.setPrefWidth(150);
            sections.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, section) -> {
                if (section != null) {
                    setCenter(views.computeIfAbsent(section, this::createView));
                }
            });
            setLeft(sections);
            sections.getSelectionModel().selectFirst();
        }

        private Node createView(Section section) {
            if (section.viewFactory() != null) {
                try {
                    return section.viewFactory().apply(context, cluster);
                } catch (RuntimeException e) {
                    log.error("Could not open the {} of {}", section.name(), cluster.getIdName(), e);
                    return message(Localizer.translate("Could not open %0: %1", section.name(), String.valueOf(e.getMessage())));
                }
            }
            return message(Localizer.translate("%0 is not available yet.", Localizer.translate(section.name())));
        }

        private Node message(String text) {
            Label label = new Label(text);
            label.getStyleClass().add("status-label");
            StackPane pane = new StackPane(label);
            StackPane.setAlignment(label, Pos.CENTER);
            return pane;
        }

        @Override
        public void cleanupToClose() {
            views.values().stream()
                    .filter(Cleanable.class::isInstance)
                    .forEach(view -> ((Cleanable) view).cleanupToClose());
            context.getAdminClientProvider().close(cluster);
        }
    }
}
