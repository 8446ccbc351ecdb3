/*
 * Keeps three things per cluster id, each created on first request and reused while this object
 * lives: an observable list of connectors, an observable list of topics and a selection holder for
 * the topics. Views get these same list instances from the getters and bind to them. setTopics,
 * addTopic and removeTopic change the topic list in place and keep the selection pointing at an
 * element of it. Creating a cluster's topic list also gives the cluster a TopicFavouritesService
 * over that list, when the cluster has none.
 */
package com.brabevex.kafkio.gui;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.kafkio.gui.cluster.topic.favourites.TopicFavouritesService;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.settings.SettingsSaver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * What the open clusters' views share, per cluster: the connectors, the topic list and selected
 * topic. The lists are changed on the FX thread only.
 */
public class ClusterState {

    private final Map<String, ObservableList<ConnectDTO>> connectors = new ConcurrentHashMap<>();
    private final Map<String, ObservableList<DumpSettings>> topics = new ConcurrentHashMap<>();
    private final Map<String, ConsumerGroupHolder<DumpSettings>> topicSelections = new ConcurrentHashMap<>();

    /**
     * The cluster's Kafka Connect connectors as last loaded.
     */
    public ObservableList<ConnectDTO> getConnectors(ClusterContext cluster) {
        // Keyed by cluster id rather than by the context object, so two contexts with the same id
        // share one list.
        return connectors.computeIfAbsent(cluster.getId(), id -> FXCollections.observableArrayList());
    }

    /**
     * The cluster's topics; made empty on first use, together with the cluster's favourites,
     * which follow this list.
     */
    public ObservableList<DumpSettings> getTopicItems(ClusterContext cluster) {
        // The favourites service is built inside the creating function so that it receives this
        // exact list. It is attached only when the cluster has no service yet, so an existing
        // service stays on the list it was given.
        return topics.computeIfAbsent(cluster.getId(), id -> {
            ObservableList<DumpSettings> items = FXCollections.observableArrayList();
            if (cluster.getTopicFavouriteService() == null) {
                cluster.setTopicFavouriteService(new TopicFavouritesService(cluster, items,
                        cluster.getClusterProperties().getFavourites().getTopics(),
                        Injector.instantiateModelOrService(SettingsSaver.class)));
            }
            return items;
        });
    }

    public ConsumerGroupHolder<DumpSettings> getTopicsState(ClusterContext cluster) {
        return topicSelections.computeIfAbsent(cluster.getId(), id -> new ConsumerGroupHolder<>());
    }

    /**
     * Same holder as getTopicsState; both create it on first use.
     */
    public ConsumerGroupHolder<DumpSettings> getTopicSelection(ClusterContext cluster) {
        return getTopicsState(cluster);
    }

    /**
     * Replaces the cluster's topics with the ones read now; the selection follows the topic of
     * the same name, or is cleared when it is gone.
     */
    public void setTopics(ClusterContext cluster, List<DumpSettings> read) {
        // setAll replaces the contents in one change and keeps the list instance that views are
        // bound to.
        getTopicItems(cluster).setAll(read);
        var selection = getTopicsState(cluster);
        // When a topic is selected, the selection moves to the first read element equal to it, so
        // the holder refers to the fresh object and not the stale one. If no element is equal,
        // orElse(null) clears the selection. If nothing is selected, nothing changes.
        selection.get().ifPresent(selected -> selection.select(
                read.stream().filter(selected::equals).findFirst().orElse(null)));
    }

    /**
     * Puts the topic in place of the one with its name, or adds it.
     */
    public void addTopic(ClusterContext cluster, DumpSettings topic) {
        var items = getTopicItems(cluster);
        // indexOf compares with equals, so the topic takes the slot of the first equal element and
        // the list order is kept; a topic with no equal goes to the end.
        int index = items.indexOf(topic);
        if (index < 0) {
            items.add(topic);
        } else {
            items.set(index, topic);
        }
        var selection = getTopicsState(cluster);
        // Reselects only when the selected topic equals the new one, so the holder refers to the
        // instance now stored in the list.
        if (selection.get().filter(topic::equals).isPresent()) {
            selection.select(topic);
        }
    }

    public void removeTopic(ClusterContext cluster, String topicName) {
        // Unlike addTopic, this matches on getName and not on equals, and it removes every topic
        // with that name.
        getTopicItems(cluster).removeIf(t -> t.getName().equals(topicName));
        var selection = getTopicsState(cluster);
        if (selection.get().filter(t -> t.getName().equals(topicName)).isPresent()) {
            selection.select(null);
        }
    }
}
