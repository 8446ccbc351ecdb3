/*
 * Runs KsqlDbService and KsqlDbClient against a KsqlDbStandIn server on top of the local Kafka
 * broker. Setup registers that server in a ClusterContext under the name "ksql", and every call
 * addresses it by that name. Objects created by each test carry a random suffix, so tests and
 * repeated runs on the same broker do not collide and need no cleanup. Statements go through run,
 * which turns a server error into an exception and returns the result value.
 */
package app.ksqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.databind.ObjectMapper;

import core.ksql.QueryExecution;

import ct.fetch.FetchResult;
import ct.ksqldb.KsqlDbClient;
import ct.ksqldb.results.ExecutionResult;
import ct.model.ConnectorInfo;
import ct.settings.KafkaSettings;

import io.confluent.ksql.api.client.ConnectorType;
import io.confluent.ksql.api.client.QueryInfo;
import io.confluent.ksql.api.client.Row;
import io.confluent.ksql.api.client.StreamInfo;
import io.confluent.ksql.api.client.TableInfo;
import io.confluent.ksql.api.client.TopicInfo;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ksqldb.KsqlDbStandIn;
import testsupport.Fx;
import testsupport.LocalServers;

/**
 * The program's ksqlDB service and client against the ksqlDB stand-in over the local broker.
 */
class KsqlDbServiceTest {

    /**
     * Eight characters of a random UUID are appended to every stream, table, topic and connector
     * name. ksqlDB upper-cases unquoted identifiers, which is why listings are matched against
     * SUFFIX.toUpperCase().
     */
    private static final String SUFFIX = UUID.randomUUID().toString().substring(0, 8);
    private static KsqlDbStandIn server;
    private static ClusterContext cluster;
    /**
     * Client and service are shared by all tests; the service is built on this same client.
     */
    private static final KsqlDbClient client = new KsqlDbClient(KafkaSettings::new);
    private static final KsqlDbService service = new KsqlDbService(client);

    @BeforeAll
    static void start() throws Exception {
        String kafka = LocalServers.kafka();
        server = new KsqlDbStandIn(kafka);
        // The endpoint URL below is built from getPort() after start(0), so the port is read from
        // the running server rather than fixed.
        server.start(0);
        cluster = new ClusterContext();
        cluster.getClusterProperties().setBootstrapServers(kafka);
        Security endpoint = new Security();
        endpoint.setName("ksql");
        // The endpoint name "ksql" is the server name every call passes. unknownServerNameFails
        // relies on no endpoint being called "other".
        endpoint.setUrl("http://localhost:" + server.getPort() + "/");
        cluster.getClusterProperties().getKsqlDb().setSecurities(List.of(endpoint));
        Fx.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static ExecutionResult run(String sql) throws Exception {
        // throwIfError turns a failed FetchResult into an exception before getValue is read.
        return client.executeStatement(cluster, "ksql", sql, null).throwIfError().getValue();
    }

    private static String createStream(String name) throws Exception {
        // createStream("src") creates stream src plus the suffix on topic ksql_test_src_ plus the
        // suffix, with one partition. The topic name is returned so tests can produce to it or
        // look it up.
        String topic = "ksql_test_" + name + "_" + SUFFIX;
        run("CREATE STREAM " + name + SUFFIX + " (profileId VARCHAR, latitude DOUBLE) WITH (kafka_topic='" + topic
                + "', value_format='json', partitions=1);");
        return topic;
    }

    @Test
    void createdStreamIsListed() throws Exception {
        ExecutionResult created = run("CREATE STREAM riders" + SUFFIX + " (profileId VARCHAR) WITH (kafka_topic='ksql_test_riders_"
                + SUFFIX + "', value_format='json', partitions=1);");
        // A CREATE statement answers with a command status rather than data rows, so only that
        // column is checked.
        assertTrue(created.getColumnNames().contains("commandStatus"));

        List<StreamInfo> streams = service.listStreams(cluster, "ksql").execute().getValue();
        // The stream was created as lower-case riders but is listed upper-cased, and value_format
        // 'json' is reported as "JSON".
        StreamInfo stream = streams.stream().filter(s -> s.getName().equals("RIDERS" + SUFFIX.toUpperCase())).findFirst().orElseThrow();
        assertEquals("ksql_test_riders_" + SUFFIX, stream.getTopic());
        assertEquals("JSON", stream.getValueFormat());
    }

    @Test
    void createdTableIsListed() throws Exception {
        run("CREATE TABLE users" + SUFFIX + " (id VARCHAR PRIMARY KEY, name VARCHAR) WITH (kafka_topic='ksql_test_users_" + SUFFIX
                + "', value_format='json', partitions=1);");

        List<TableInfo> tables = service.listTables(cluster, "ksql").execute().getValue();
        assertTrue(tables.stream().anyMatch(t -> t.getName().equals("USERS" + SUFFIX.toUpperCase())));
    }

    @Test
    void persistentQueryIsListedUntilTerminated() throws Exception {
        createStream("src");
        // CREATE STREAM ... AS SELECT starts a persistent query whose sink is the new stream,
        // which is how the query is found below.
        run("CREATE STREAM north" + SUFFIX + " AS SELECT profileId FROM src" + SUFFIX + " WHERE latitude > 40 EMIT CHANGES;");

        // getSink is an Optional; orElse("") lets queries without a sink simply fail the filter.
        QueryInfo query = service.listQueries(cluster, "ksql").execute().getValue().stream()
                .filter(q -> q.getSink().orElse("").equals("NORTH" + SUFFIX.toUpperCase())).findFirst().orElseThrow();
        assertEquals(QueryInfo.QueryType.PERSISTENT, query.getQueryType());

        run("TERMINATE " + query.getId() + ";");
        // The listing is fetched again after TERMINATE; the query's id must no longer appear.
        assertTrue(service.listQueries(cluster, "ksql").execute().getValue().stream().noneMatch(q -> q.getId().equals(query.getId())));
    }

    @Test
    void topicsOfTheBrokerAreListed() throws Exception {
        String topic = createStream("topics");

        TopicInfo info = service.listTopics(cluster, "ksql").execute().getValue().stream()
                .filter(t -> t.getName().equals(topic)).findFirst().orElseThrow();
        // partitions=1 in createStream gives one partition, and List.of(1) means that partition
        // has one replica.
        assertEquals(1, info.getPartitions());
        assertEquals(List.of(1), info.getReplicasPerPartition());
    }

    @Test
    void createdConnectorIsListed() throws Exception {
        String name = "ksql_src_" + SUFFIX;
        // true here produces a SOURCE connector. The topic value contains a single quote and must
        // come back unchanged from the listing.
        assertTrue(client.createConnector(cluster, "ksql", name, true,
                Map.of("connector.class", "org.example.Source", "kafka.topic", "it's"), false).throwIfError().getValue());

        ConnectorInfo connector = client.listConnectors(cluster, "ksql").throwIfError().getValue().stream()
                .filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
        assertEquals(ConnectorType.Type.SOURCE, connector.getConnectorType().getType());
        assertEquals("org.example.Source", connector.getClassName());
        assertEquals(List.of("it's"), connector.getTopics());
    }

    @Test
    void droppedConnectorIsGone() throws Exception {
        String name = "ksql_sink_" + SUFFIX;
        // Creation only has to succeed; what matters is that the listing after the drop no longer
        // has the name.
        client.createConnector(cluster, "ksql", name, false, Map.of("connector.class", "org.example.Sink"), false).throwIfError();

        client.dropConnector(cluster, "ksql", name).throwIfError();
        assertTrue(client.listConnectors(cluster, "ksql").throwIfError().getValue().stream().noneMatch(c -> c.getName().equals(name)));
    }

    @Test
    void pushQueryStreamsRowsUntilStopped() throws Exception {
        String topic = createStream("push");
        try (KafkaProducer<String, String> producer = producer()) {
            // get() waits for the broker's acknowledgement, so this record exists before the query
            // starts. auto.offset.reset=earliest makes the push query read from the start, so the
            // record becomes the first row.
            producer.send(new ProducerRecord<>(topic, "{\"profileId\":\"a\",\"latitude\":41.5}")).get();
            QueryExecution execution = new QueryExecution(client.connect(cluster, "ksql"), "SELECT * FROM push" + SUFFIX + " EMIT CHANGES;",
                    new ObjectMapper().readTree("{\"auto.offset.reset\":\"earliest\"}"));
            List<Row> rows = new CopyOnWriteArrayList<>();
            execution.setOnRow(rows::add);
            // execution.run blocks for as long as the push query streams, so it runs on a pool
            // thread. Its checked exceptions are wrapped because the lambda cannot throw them, and
            // done completes when run returns.
            CompletableFuture<Void> done = CompletableFuture.runAsync(() -> {
                try {
                    execution.run();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // The first row is the record sent before the query. The second can only come from a
            // record sent while the query runs, which shows that rows keep streaming.
            waitFor(() -> rows.size() == 1);
            producer.send(new ProducerRecord<>(topic, "{\"profileId\":\"b\",\"latitude\":39.0}")).get();
            waitFor(() -> rows.size() == 2);
            assertEquals(List.of("PROFILEID", "LATITUDE"), rows.get(1).columnNames());
            // Values are serialised in column order: PROFILEID "b", LATITUDE 39.0.
            assertEquals("[\"b\",39.0]", rows.get(1).values().toJsonString());
            // run has not returned yet, so the query is still open.
            assertFalse(done.isDone());

            // Stop Stream: cancelled here, closed on the server
            execution.cancel();
            service.terminatePushQuery(cluster, execution.getClient(), execution.getQueryId()).execute();
            // Waits up to 10 seconds for run to return after the stop. An exception from run would
            // surface here wrapped in an ExecutionException.
            done.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void invalidStatementGivesTheServersError() {
        // A misspelled keyword. executeStatement returns the failure inside the FetchResult
        // instead of throwing, and throwIfError raises it with the server's message unchanged.
        FetchResult<ExecutionResult> result = client.executeStatement(cluster, "ksql", "CREAT STREAM x;", null);

        Exception error = assertThrows(Exception.class, result::throwIfError);
        assertEquals("line 1:1: Syntax Error\nUnknown statement 'CREAT'", error.getMessage());
    }

    @Test
    void unknownServerNameFails() {
        // "other" was never registered, so the lookup by server name fails before any request is
        // made.
        Exception error = assertThrows(Exception.class, () -> service.listStreams(cluster, "other").execute());
        assertTrue(error.getMessage().contains("No ksqlDB server named other"));
    }

    private static KafkaProducer<String, String> producer() {
        Properties props = new Properties();
        props.put("bootstrap.servers", LocalServers.kafka());
        return new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
    }

    /**
     * Polls every 100 ms up to 150 times, about 15 seconds. It then checks once more so that a
     * timeout fails as an assertion instead of passing silently.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
