/*
 * Runs a consumer client for background tasks. fetch reads one page and passes the task's stop
 * check, so a cancelled task ends the read early. stream first makes the client follow the topic
 * from where fetching stopped, then polls until the task stops, handing on only non-empty batches.
 */
package com.brabevex.kafkio.logic.kafka.client;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.events.EventBatch;
import ct.fetch.FetchResult;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads a topic's records through a consumer client for the tasks that browse, stream and dump
 * them; a task that is cancelled stops the reading.
 */
@Slf4j
public class MessagePoller {

    /**
     * One page from the client's seek position.
     */
    public FetchResult<EventBatch> fetch(BackgroundTask<?> task, ConsumerClient client, ClusterContext cluster, DumpSettings topic) {
        // The client checks the stop flag between polls, so a cancelled task still returns the
        // records read so far.
        EventBatch batch = client.fetch(task::isStopped);
        log.debug("Fetched {} records from {} of {}", batch.records().size(), topic.topicName(), cluster.getIdName());
        return FetchResult.of("Fetch from " + topic.topicName(), batch);
    }

    /**
     * Follows the topic from where the last fetch stopped, handing each poll's records to the
     * consumer, until the task is cancelled.
     */
    public void stream(BackgroundTask<?> task, ConsumerClient client, Consumer<List<RecordEntry>> records) {
        client.follow();
        while (!task.isStopped()) {
            // Each poll waits at most 500 ms, so a cancel is noticed within about that time.
            List<RecordEntry> polled = client.poll(Duration.ofMillis(500));
            if (!polled.isEmpty()) {
                records.accept(polled);
            }
        }
    }
}
