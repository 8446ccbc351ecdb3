/*
 * Exercises the message producer, and the consumer with its poller, against a local Kafka broker.
 * Setup creates a three-partition topic with a random name and sends five templated messages to
 * partition 1, so offsets 0 to 4 exist there and partitions 0 and 2 stay empty. Each test opens
 * its own ConsumerClient, sets a start mode and options, seeks, and fetches batches through
 * MessagePoller. The topic is deleted after all tests.
 */
package com.brabevex.kafkio.logic.kafka.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.ClusterSecurity;
import com.brabevex.kafkio.model.cluster.Connect;
import com.brabevex.kafkio.model.cluster.Favourites;
import com.brabevex.kafkio.model.cluster.Ksqldb;
import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;

import ct.events.EventBatch;
import ct.kafka.AdminClientProvider;
import ct.settings.KafkaSettings;
import ct.serde.Serdes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.LocalServers;

/**
 * The producer and consumer services against the local broker: a send resolves its placeholders
 * per message, and a search follows partitions, start mode, time range and page size.
 */
class MessageServicesTest {

    /**
     * The random suffix keeps separate runs from reading each other's messages.
     */
    static final String TOPIC = "messages-services-" + UUID.randomUUID();
    static ClusterContext cluster;
    static Admin admin;
    static final Serdes serdes = new Serdes();
    /**
     * Taken before the send, so the time-range test can start one second earlier and still cover
     * every message.
     */
    static long sentAt;

    @BeforeAll
    static void produce() throws Exception {
        // the client settings' defaults, whatever an application context of another test left
        KafkaSettings.use(KafkaSettings::new);
        cluster = new ClusterContext(new ClusterProperties("local", LocalServers.kafka(), new ClusterSecurity(),
                new SchemaRegistrySecurity(), new Connect(), new Ksqldb(), new Favourites()));
        admin = Admin.create(AdminClientProvider.clientProperties(cluster.getClusterProperties()));
        // Three partitions with replication factor 1; get() waits until the topic exists before
        // anything is sent.
        admin.createTopics(List.of(new NewTopic(TOPIC, 3, (short) 1))).all().get();
        sentAt = System.currentTimeMillis();
        // Sends to partition 1 with header h, a string key and a JSON value; the 5 yields five
        // messages, so the last one's metadata shows offset 4.
        RecordMetadata last = new MessageProducer(serdes).prepareSend(cluster, TOPIC, 1, Map.of("h", "n-${counter}"),
                Serdes.STRING, Map.of(), "k-${counter}", Serdes.JSON, Map.of(), "{\"n\": ${random.int:1:9}}",
                false, 5, 0).execute().getMetadata();
        assertEquals(1, last.partition());
        assertEquals(4, last.offset());
    }

    @AfterAll
    static void cleanup() throws Exception {
        admin.deleteTopics(Set.of(TOPIC)).all().get();
        admin.close();
    }

    /**
     * Seeks to the start that the current mode selects, then fetches a single batch with a fresh
     * background task and returns its records.
     */
    private static List<RecordEntry> search(ConsumerClient client) {
        client.seek(null);
        return new MessagePoller().fetch(new BackgroundTask<>(), client, cluster, new DumpSettings(TOPIC, Map.of(), null))
                .getValue().records();
    }

    @Test
    void sendResolvesPlaceholdersPerMessageAndBrowseReadsThem() {
        try (ConsumerClient client = new ConsumerClient(cluster, TOPIC, serdes)) {
            client.setStartMode(ConsumerClient.StartMode.EARLIEST);
            List<RecordEntry> records = search(client);
            assertEquals(5, records.size());
            for (int i = 0; i < 5; i++) {
                var m = records.get(i).getMessage();
                // ${counter} counts each reference: key, value has none, header follows the key
                assertEquals("k-" + (2 * i + 1), m.getKey());
                assertEquals("n-" + (2 * i + 2), m.getHeaders().get("h"));
                // The value placeholder yields one digit from 1 to 9.
                assertTrue(m.getContent().matches("\\{\"n\": [1-9]}"), m.getContent());
            }

            client.setPartitions(List.of(0, 2));
            // All messages sit in partition 1, so reading only partitions 0 and 2 finds nothing.
            assertTrue(search(client).isEmpty());
        }
    }

    @Test
    void timeRangeAndPages() {
        try (ConsumerClient client = new ConsumerClient(cluster, TOPIC, serdes)) {
            client.setStartMode(ConsumerClient.StartMode.TIME);
            client.setFromTime(System.currentTimeMillis() + 60_000);
            // A start a minute in the future finds nothing.
            assertTrue(search(client).isEmpty());

            client.setFromTime(sentAt - 1000);
            // With pages of two, the five records arrive as offsets 0 and 1, then 2 and 3, then 4,
            // after which nextPage is null and the loop ends.
            client.setLimit(2);
            client.seek(null);
            MessagePoller poller = new MessagePoller();
            DumpSettings topic = new DumpSettings(TOPIC, Map.of(), null);
            List<RecordEntry> all = new ArrayList<>();
            EventBatch batch = poller.fetch(new BackgroundTask<>(), client, cluster, topic).getValue();
            all.addAll(batch.records());
            while (batch.nextPage() != null) {
                // Each further page starts from the position the previous batch reported.
                client.seek(batch.nextPage().position());
                batch = poller.fetch(new BackgroundTask<>(), client, cluster, topic).getValue();
                all.addAll(batch.records());
            }
            assertEquals(List.of(0L, 1L, 2L, 3L, 4L), all.stream().map(r -> r.getMessage().getOffset()).toList());

            client.setStartMode(ConsumerClient.StartMode.LATEST);
            client.seek(null);
            batch = poller.fetch(new BackgroundTask<>(), client, cluster, topic).getValue();
            // LATEST with the limit still at 2 gives the last two offsets, 3 and 4, and no next
            // page.
            assertEquals(List.of(3L, 4L), batch.records().stream().map(r -> r.getMessage().getOffset()).toList());
            assertNull(batch.nextPage());

            client.setStartMode(ConsumerClient.StartMode.OFFSET);
            client.setStartOffset(4);
            // Starting at offset 4 leaves one record, the fifth message.
            assertEquals(1, search(client).size());
            assertNotNull(client.getTopic());
        }
    }
}
