/*
 * Manages one tab per open cluster, keyed by the ClusterContext stored as the tab's user data and
 * matched by identity. Each tab holds a ClusterView that lists the fixed SECTIONS and builds a
 * section's view only on its first selection, caching it for later visits. Closing a tab, whether
 * by the user or through close, runs cleanupToClose, which cleans up the cached views that are
 * Cleanable and closes the cluster's admin client. Opening a new tab also starts the cluster stats
 * poller.
 */
package com.brabevex.kafkio.gui.cluster;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.gui.cluster.acl.AclView;
import com.brabevex.kafkio.gui.cluster.broker.BrokersView;
import com.brabevex.kafkio.gui.cluster.connect.ConnectView;
import com.brabevex.kafkio.gui.cluster.consumer.ConsumersView;
import com.brabevex.kafkio.gui.cluster.ksqldb.KsqlDbView;
import com.brabevex.kafkio.gui.cluster.overview.OverviewView;
import com.brabevex.kafkio.gui.cluster.schemaregistry.SchemaRegistryView;
import com.brabevex.kafkio.gui.cluster.topic.TopicsView;
import com.brabevex.kafkio.gui.util.ClusterIndicators;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

/**
 * The tabs of the open clusters in the main window. Each tab lists the cluster's sections on the
 * left and shows the selected one; a section's view is made the first time it is selected.
 */
@Slf4j
public class ClusterTabs extends TabPane {

    /**
     * A section of an open cluster and how its view is made.
     */
    private record Section(String name, BiFunction<AppContext, ClusterContext, Node> viewFactory) {
    }

    /**
     * Display order of the section list, whose first entry is shown when a tab opens. The first
     * four views take only the cluster; the last four constructors also take the AppContext.
     */
    private static final List<Section> SECTIONS = List.of(
            new Section("Overview", (app, cluster) -> new OverviewView(cluster)),
            new Section("Brokers", (app, cluster) -> new BrokersView(cluster)),
            new Section("Topics", (app, cluster) -> new TopicsView(cluster)),
            new Section("Consumers", (app, cluster) -> new ConsumersView(cluster)),
            new Section("ACLs", AclView::new),
            new Section("Schema Registry", SchemaRegistryView::new),
            new Section("Kafka Connect", ConnectView::new),
            new Section("ksqlDB", KsqlDbView::new));

    private final AppContext context;

    public ClusterTabs(AppContext context) {
        this.context = context;
        setId("clusterTabs");
        // Every tab gets a close button.
        setTabClosingPolicy(TabClosingPolicy.ALL_TABS);
    }

    /**
     * Opens a tab for the cluster, or selects it when it is open already.
     */
    public void open(ClusterContext cluster) {
        // Identity match: a different ClusterContext object for the same cluster would open a
        // second tab.
        for (Tab tab : getTabs()) {
            if (tab.getUserData() == cluster) {
                getSelectionModel().select(tab);
                return;
            }
        }
        log.info("Opening cluster {}", cluster.getIdName());
        Tab tab = new Tab(cluster.getClusterProperties().getName(), new ClusterView(cluster));
        tab.setUserData(cluster);
        tab.setGraphic(ClusterIndicators.createClusterTriangle(cluster));
        // Runs when the user closes the tab; close() calls cleanupToClose itself for the tabs it
        // removes.
        tab.setOnClosed(event -> ((ClusterView) tab.getContent()).cleanupToClose());
        getTabs().add(tab);
        getSelectionModel().select(tab);
        // Called each time a new tab is added, not only for the first one.
        context.getClusterStatsPoller().start();
    }

    /**
     * Closes the cluster's tab, if it is open.
     */
    public void close(ClusterContext cluster) {
        // Cleans up before the tab leaves the list; removeIf visits every tab, so any tab holding
        // this cluster object is closed.
        getTabs().removeIf(tab -> {
            if (tab.getUserData() != cluster) {
                return false;
            }
            ((ClusterView) tab.getContent()).cleanupToClose();
            return true;
        });
    }

    public Optional<ClusterContext> getSelectedCluster() {
        // Empty when no tab is selected, such as after the last tab has closed.
        return Optional.ofNullable(getSelectionModel().getSelectedItem())
                .map(tab -> (ClusterContext) tab.getUserData());
    }

    /**
     * One open cluster: the section list and the selected section's view.
     */
    private class ClusterView extends BorderPane implements Cleanable {
        private final ClusterContext cluster;
        /**
         * Cache of built views filled on demand; a section never selected has no view and so needs
         * no cleanup.
         */
        private final Map<Section, Node> views = new HashMap<>();
        private final ListView<Section> sections = new ListView<>();

        ClusterView(ClusterContext cluster) {
            this.cluster = cluster;
            getStyleClass().add("cluster-view");
            sections.getStyleClass().add("cluster-sections");
            sections.getItems().setAll(SECTIONS);
            sections.setCellFactory(list -> new ListCell<>() {
                @Override
                protected void updateItem(Section item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : Localizer.translate(item.name()));
                }
            });
            sections.setPrefWidth(150);
            // A null selection is ignored, so clearing the list's selection keeps the current view
            // in the centre.
            sections.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, section) -> {
                if (section != null) {
                    // computeIfAbsent builds the view on the first visit and reuses it after, so
                    // switching back keeps the view's state. A failed build caches the error label
                    // too, so that section is not retried while the tab stays open.
                    setCenter(views.computeIfAbsent(section, this::createView));
                }
            });
            setLeft(sections);
            // Must come after the listener is added: selecting the first section fires it, which
            // builds and shows the Overview view.
            sections.getSelectionModel().selectFirst();
        }

        private Node createView(Section section) {
            try {
                return section.viewFactory().apply(context, cluster);
            } catch (RuntimeException e) {
                log.error("Could not open the {} of {}", section.name(), cluster.getIdName(), e);
                return message(Localizer.translate("Could not open %0: %1", section.name(), String.valueOf(e.getMessage())));
            }
        }

        private Node message(String text) {
            Label label = new Label(text);
            label.getStyleClass().add("status-label");
            return new StackPane(label);
        }

        @Override
        public void cleanupToClose() {
            // Only views implementing Cleanable are cleaned; the others are simply dropped with
            // the tab.
            views.values().stream()
                    .filter(Cleanable.class::isInstance)
                    .forEach(view -> ((Cleanable) view).cleanupToClose());
            // The cluster's admin client is closed after the views' own cleanup has run.
            context.getAdminClientProvider().close(cluster);
        }
    }
}
