/*
 * Gives the topic views per-cluster state: the selected-topic holder comes straight from
 * ClusterState. The settings list for each cluster and topic is created on first request and
 * cached, so every caller shares one list, which a SettingsController fills.
 */
package app.topic;

import com.brabevex.kafkio.gui.ClusterState;

import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The selected topic of each cluster and the settings lists of its topics, as the topic views
 * read them; the lists are filled by their SettingsController.
 */
public class TopicService {

    private final ClusterState clusterState;
    /**
     * Keyed by cluster id, "/" and topic name. No entry is removed here, so each list lives as
     * long as this service.
     */
    private final Map<String, ObservableList<TopicSetting>> settings = new ConcurrentHashMap<>();

    public TopicService(ClusterState clusterState) {
        this.clusterState = clusterState;
    }

    public ConsumerGroupHolder<DumpSettings> selectedTopicState(ClusterContext cluster) {
        // No state of its own here; the same holder ClusterState keeps for the cluster.
        return clusterState.getTopicsState(cluster);
    }

    /**
     * The settings list of the topic, the same one on every call for that cluster and topic.
     */
    public ObservableList<TopicSetting> settings(ClusterContext cluster, DumpSettings topic) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so two threads asking at once still
        // receive the same list.
        return settings.computeIfAbsent(cluster.getId() + "/" + topic.getName(),
                key -> FXCollections.observableArrayList());
    }
}
