/*
 * Checks that starring topics through TopicFavouritesService changes the cluster's saved
 * favourites, and that a reloaded cluster shows the same stars. RecordingSaver takes the settings
 * saver's place: each save serialises the whole ClusterContext to JSON and queues the string. A
 * test can then read back exactly what one save wrote and deserialise it the way a reload would.
 * The service gets the cluster, an observable topic list and the cluster's own favourites list.
 * The tests wait on the queue with a timeout instead of assuming the save is done when the call
 * returns.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import ct.settings.SettingsSaver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;

import org.junit.jupiter.api.Test;

/**
 * A cluster's favourite topics are written into its saved properties and come back starred when
 * the cluster is read again.
 */
class TopicFavouritesServiceTest {

    /**
     * Reading ignores JSON properties that have no matching field or setter, so the reloads in the
     * tests do not fail on them.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Keeps what each save wrote, as the clusters file would hold the cluster.
     */
    private static final class RecordingSaver extends SettingsSaver {
        private final ClusterContext cluster;
        /**
         * A blocking queue, so the test thread can wait for a save that may happen on another
         * thread.
         */
        private final LinkedBlockingQueue<String> saved = new LinkedBlockingQueue<>();

        RecordingSaver(ClusterContext cluster) {
            this.cluster = cluster;
        }

        @Override
        public synchronized void save() {
            try {
                saved.add(MAPPER.writeValueAsString(cluster));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static DumpSettings topic(String name) {
        // A topic with no partitions and the DELETE policy; the favourites tests use only its
        // name.
        return new DumpSettings(name, Map.of(), CleanupPolicy.DELETE);
    }

    @Test
    void starredTopicIsSavedAndStarredAfterReload() throws Exception {
        ClusterContext cluster = new ClusterContext();
        var topics = FXCollections.observableArrayList(topic("topics-orders"), topic("topics-audit"));
        var saver = new RecordingSaver(cluster);
        var service = new TopicFavouritesService(cluster, topics, cluster.getClusterProperties().getFavourites().getTopics(), saver);

        // Setting the property to true stars the topic and should trigger one save.
        service.getFavouriteProperty("topics-orders", false).set(true);

        // poll returns null if no save arrives within ten seconds, and readValue would then fail
        // on it.
        String json = saver.saved.poll(10, TimeUnit.SECONDS);
        ClusterContext reloaded = MAPPER.readValue(json, ClusterContext.class);
        assertEquals(List.of("topics-orders"), reloaded.getClusterProperties().getFavourites().getTopics());

        // A new service over the reloaded cluster's list stands for the next start: orders must
        // come back starred and audit not.
        var again = new TopicFavouritesService(reloaded, FXCollections.observableArrayList(topic("topics-orders"), topic("topics-audit")),
                reloaded.getClusterProperties().getFavourites().getTopics(), new RecordingSaver(reloaded));
        assertTrue(again.getFavouriteProperty("topics-orders", false).get());
        assertFalse(again.getFavouriteProperty("topics-audit", false).get());
    }

    @Test
    void clearingRemovesEveryFavouriteAndSavesOnce() throws Exception {
        ClusterContext cluster = new ClusterContext();
        // topics-b is a favourite but absent from the topic list; clearing must still remove it
        // from the saved list.
        cluster.getClusterProperties().getFavourites().getTopics().addAll(List.of("topics-a", "topics-b"));
        var saver = new RecordingSaver(cluster);
        var service = new TopicFavouritesService(cluster, FXCollections.observableArrayList(topic("topics-a")),
                cluster.getClusterProperties().getFavourites().getTopics(), saver);

        service.clearFavourites();

        String json = saver.saved.poll(10, TimeUnit.SECONDS);
        assertEquals(List.of(), MAPPER.readValue(json, ClusterContext.class).getClusterProperties().getFavourites().getTopics());
        assertFalse(service.getFavouriteProperty("topics-a", false).get());
        // A second poll finding nothing within 500 ms shows that clearing two favourites wrote one
        // save, not one per topic.
        assertEquals(null, saver.saved.poll(500, TimeUnit.MILLISECONDS));
    }
}
