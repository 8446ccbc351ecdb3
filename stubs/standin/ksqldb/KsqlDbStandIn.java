// ksqlDB stand-in server (own code, for trying and testing the program; the real ksqlDB server is
// not served by the registries here). A small in-memory server answering the parts of ksqlDB's REST
// API the program uses, over the Kafka broker it is given:
//   POST /ksql          LIST/SHOW STREAMS|TABLES|QUERIES|TOPICS|CONNECTORS, DESCRIBE [CONNECTOR] n,
//                       CREATE STREAM|TABLE n (cols) WITH (kafka_topic=..., value_format='json'[,
//                       partitions=n]), CREATE STREAM n AS SELECT ... (a persistent query copying
//                       rows into the new stream's topic), INSERT INTO n (cols) VALUES (...),
//                       DROP STREAM|TABLE [IF EXISTS] n, TERMINATE id|ALL,
//                       CREATE SOURCE|SINK CONNECTOR [IF NOT EXISTS] n WITH ('k'='v', ...) (kept as
//                       declared, state RUNNING), DROP CONNECTOR [IF EXISTS] n
//   POST /query-stream  SELECT cols|* FROM n [WHERE c op literal [AND ...]] [EMIT CHANGES]
//                       [LIMIT n]; rows are the JSON records of the stream's topic, sent as
//                       delimited JSON lines (header object, then one array per row); without EMIT
//                       CHANGES the topic is read up to its current end
//   POST /close-query   {"queryId": ...} stops a push query
//   GET  /info          server info
// Streams, tables, queries and connectors live in memory only.
// Start: mvn -q -o compile exec:java@ksqldb [-Dksqldb.port=8088] [-Dksqldb.bootstrap=localhost:9092]
package standin.ksqldb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Every POST to /ksql is split into statements, and execute tries each against anchored,
 * case-insensitive regular expressions, changing the shared concurrent maps of sources, connectors
 * and queries; the first failing statement ends the request with a 400, after the earlier ones
 * have already taken effect. Persistent and push queries both go through run, which gives each one
 * its own consumer with manually assigned partitions and feeds the projected rows to a callback
 * until the callback refuses a row or the query's closed flag is set, so TERMINATE, close-query
 * and stop act only by setting those flags. Unlike ksqlDB, whose default listener accepts
 * connections on all interfaces, this stub binds to localhost only.
 */
public class KsqlDbStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final int CASE = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

    /** A stream or table over a topic; columns upper-cased name to type, key columns marked. */
    record Source(String name, boolean table, String topic, String keyFormat, String valueFormat,
                  Map<String, String> columns, List<String> keyColumns) {
    }

    record Connector(String name, String type, Map<String, String> config) {
    }

    record Query(String id, String sql, String sink, String sinkTopic, AtomicBoolean closed) {
    }

    /** A parsed SELECT. */
    record Select(List<String[]> items, Source source, List<String[]> where, boolean push, int limit) {
    }

    static class StatementException extends Exception {
        StatementException(String message) {
            super(message);
        }
    }

    private final String bootstrapServers;
    private final Admin admin;
    private final KafkaProducer<String, String> producer;
    private final Map<String, Source> sources = new ConcurrentHashMap<>();
    private final Map<String, Connector> connectors = new ConcurrentHashMap<>();
    private final Map<String, Query> persistentQueries = new ConcurrentHashMap<>();
    private final Map<String, AtomicBoolean> pushQueries = new ConcurrentHashMap<>();
    private final AtomicInteger queryCounter = new AtomicInteger();
    private HttpServer server;

    public KsqlDbStandIn(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
        Properties props = new Properties();
        props.put("bootstrap.servers", bootstrapServers);
        this.admin = Admin.create(props);
        this.producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("ksqldb.port", 8088);
        String bootstrap = System.getProperty("ksqldb.bootstrap", "localhost:9092");
        new KsqlDbStandIn(bootstrap).start(port);
        System.out.println("ksqlDB stand-in on http://localhost:" + port + " over Kafka " + bootstrap);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ksqldb-standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/ksql", this::handleKsql);
        server.createContext("/query-stream", this::handleQueryStream);
        server.createContext("/close-query", this::handleCloseQuery);
        // The version, status and service id are fixed strings in this stub, not taken from any
        // server configuration as a real ksqlDB server would report them.
        server.createContext("/info", exchange -> send(exchange, 200, JSON.createObjectNode().set("KsqlServerInfo",
                JSON.createObjectNode().put("version", "0.29.0-standin").put("serverStatus", "RUNNING")
                        .put("ksqlServiceId", "standin_"))));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pushQueries.values().forEach(closed -> closed.set(true));
        persistentQueries.values().forEach(query -> query.closed().set(true));
        producer.close();
        admin.close();
    }

    // ---------------------------------------------------------------- /ksql

    private void handleKsql(HttpExchange exchange) throws IOException {
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        ArrayNode responses = JSON.createArrayNode();
        for (String statement : splitStatements(request.path("ksql").asText())) {
            try {
                responses.add(execute(statement, request.path("streamsProperties")));
            } catch (StatementException | RuntimeException e) {
                ObjectNode error = JSON.createObjectNode().put("@type", "statement_error").put("error_code", 40001)
                        .put("message", e.getMessage() == null ? e.toString() : e.getMessage())
                        .put("statementText", statement + ";");
                error.putArray("entities");
                send(exchange, 400, error);
                return;
            }
        }
        send(exchange, 200, responses);
    }

    private ObjectNode execute(String sql, JsonNode properties) throws StatementException {
        Matcher m;
        if ((m = match("(?:LIST|SHOW)\\s+(STREAMS|TABLES)(?:\\s+EXTENDED)?", sql)) != null) {
            boolean tables = m.group(1).equalsIgnoreCase("TABLES");
            ObjectNode result = entity(tables ? "tables" : "streams", sql);
            ArrayNode list = result.putArray(tables ? "tables" : "streams");
            sources.values().stream().filter(s -> s.table() == tables).forEach(s -> list.addObject()
                    .put("type", tables ? "TABLE" : "STREAM").put("name", s.name()).put("topic", s.topic())
                    .put("keyFormat", s.keyFormat()).put("valueFormat", s.valueFormat()).put("isWindowed", false));
            return result;
        }
        if (match("(?:LIST|SHOW)\\s+QUERIES(?:\\s+EXTENDED)?", sql) != null) {
            ObjectNode result = entity("queries", sql);
            ArrayNode list = result.putArray("queries");
            persistentQueries.values().forEach(q -> {
                ObjectNode node = list.addObject().put("queryString", q.sql()).put("id", q.id())
                        .put("queryType", "PERSISTENT").put("state", "RUNNING");
                node.putArray("sinks").add(q.sink());
                node.putArray("sinkKafkaTopics").add(q.sinkTopic());
            });
            return result;
        }
        if (match("(?:LIST|SHOW)\\s+(?:ALL\\s+)?TOPICS(?:\\s+EXTENDED)?", sql) != null) {
            ObjectNode result = entity("kafka_topics", sql);
            ArrayNode list = result.putArray("topics");
            try {
                for (TopicDescription topic : admin.describeTopics(admin.listTopics().names().get()).allTopicNames().get().values()) {
                    ArrayNode replicas = list.addObject().put("name", topic.name()).putArray("replicaInfo");
                    topic.partitions().forEach(p -> replicas.add(p.replicas().size()));
                }
            } catch (Exception e) {
                throw new StatementException("Could not list the Kafka topics: " + e.getMessage());
            }
            return result;
        }
        if (match("(?:LIST|SHOW)\\s+(?:SOURCE\\s+|SINK\\s+)?CONNECTORS", sql) != null) {
            ObjectNode result = entity("connector_list", sql);
            ArrayNode list = result.putArray("connectors");
            connectors.values().forEach(c -> list.addObject().put("name", c.name()).put("type", c.type())
                    .put("className", c.config().get("connector.class")).put("state", "RUNNING"));
            return result;
        }
        if ((m = match("DESCRIBE\\s+CONNECTOR\\s+(\\S+)", sql)) != null) {
            Connector c = connectors.get(identifier(m.group(1)));
            if (c == null) {
                throw new StatementException("Could not find connector '" + m.group(1) + "'");
            }
            ObjectNode result = entity("connector_description", sql).put("connectorClass", c.config().get("connector.class"));
            result.putObject("status").put("name", c.name()).put("type", c.type().toLowerCase(Locale.ROOT))
                    .putObject("connector").put("state", "RUNNING");
            result.putArray("sources");
            ArrayNode topics = result.putArray("topics");
            String topicList = c.config().getOrDefault("topics", c.config().getOrDefault("kafka.topic", c.config().get("topic")));
            if (topicList != null) {
                for (String topic : topicList.split(",")) {
                    topics.add(topic.trim());
                }
            }
            return result;
        }
        if ((m = match("DESCRIBE\\s+(\\S+)(?:\\s+EXTENDED)?", sql)) != null) {
            Source s = source(m.group(1));
            ObjectNode description = entity("sourceDescription", sql).putObject("sourceDescription")
                    .put("name", s.name()).put("type", s.table() ? "TABLE" : "STREAM").put("topic", s.topic())
                    .put("keyFormat", s.keyFormat()).put("valueFormat", s.valueFormat());
            ArrayNode fields = description.putArray("fields");
            s.columns().forEach((name, type) -> fields.addObject().put("name", name).putObject("schema").put("type", type));
            return (ObjectNode) JSON.createObjectNode().put("@type", "sourceDescription").put("statementText", sql + ";")
                    .set("sourceDescription", description);
        }
        if ((m = match("CREATE\\s+(?:OR\\s+REPLACE\\s+)?STREAM\\s+(\\S+)\\s+(?:WITH\\s*\\((.*?)\\)\\s*)?AS\\s+(SELECT\\s+.*)", sql)) != null) {
            return createStreamAsSelect(sql, identifier(m.group(1)), m.group(2), m.group(3), properties);
        }
        if ((m = match("CREATE\\s+(?:OR\\s+REPLACE\\s+)?(STREAM|TABLE)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(\\S+)\\s*\\((.*)\\)\\s*WITH\\s*\\((.*)\\)", sql)) != null) {
            return createSource(sql, m.group(1).equalsIgnoreCase("TABLE"), identifier(m.group(2)), m.group(3), m.group(4));
        }
        if (match("CREATE\\s+(?:OR\\s+REPLACE\\s+)?TABLE\\s+.*\\s+AS\\s+SELECT\\s+.*", sql) != null) {
            throw new StatementException("This ksqlDB stand-in runs CREATE STREAM ... AS SELECT only, not CREATE TABLE ... AS SELECT.");
        }
        if ((m = match("INSERT\\s+INTO\\s+(\\S+)\\s*\\((.*?)\\)\\s*VALUES\\s*\\((.*)\\)", sql)) != null) {
            return insert(sql, source(m.group(1)), m.group(2), m.group(3));
        }
        if ((m = match("DROP\\s+(STREAM|TABLE)\\s+(IF\\s+EXISTS\\s+)?(\\S+)(?:\\s+DELETE\\s+TOPIC)?", sql)) != null) {
            String name = identifier(m.group(3));
            Source s = sources.get(name);
            if (s == null || s.table() != m.group(1).equalsIgnoreCase("TABLE")) {
                if (m.group(2) != null) {
                    return status(sql, "Source `" + name + "` does not exist.");
                }
                throw new StatementException("Source " + name + " does not exist.");
            }
            List<String> writers = persistentQueries.values().stream().filter(q -> q.sink().equals(name)).map(Query::id).toList();
            if (!writers.isEmpty()) {
                throw new StatementException("Cannot drop " + name + ".\nThe following queries write into this source: "
                        + writers + ".\nYou need to terminate them before dropping " + name + ".");
            }
            // A DELETE TOPIC suffix is matched but ignored: only the in-memory entry goes, and the
            // Kafka topic stays on the broker, whereas ksqlDB also deletes the topic.
            sources.remove(name);
            return status(sql, "Source `" + name + "` (topic: " + s.topic() + ") was dropped.");
        }
        if ((m = match("TERMINATE\\s+(\\S+)", sql)) != null) {
            List<String> ids = m.group(1).equalsIgnoreCase("ALL") ? List.copyOf(persistentQueries.keySet())
                    : List.of(m.group(1).toUpperCase(Locale.ROOT));
            for (String id : ids) {
                Query query = persistentQueries.remove(id);
                if (query == null) {
                    throw new StatementException("Unknown queryId: " + id);
                }
                query.closed().set(true);
            }
            return status(sql, "Query terminated.");
        }
        if ((m = match("CREATE\\s+(SOURCE|SINK)\\s+CONNECTOR\\s+(IF\\s+NOT\\s+EXISTS\\s+)?(\\S+)\\s+WITH\\s*\\((.*)\\)", sql)) != null) {
            String name = identifier(m.group(3));
            if (connectors.containsKey(name)) {
                if (m.group(2) != null) {
                    return entity("warning_entity", sql).put("message", "Connector " + name + " already exists");
                }
                throw new StatementException("Failed to create connector: {\"error_code\":409,\"message\":\"Connector " + name + " already exists\"}");
            }
            Map<String, String> config = properties(m.group(4), false);
            if (config.get("connector.class") == null) {
                throw new StatementException("Failed to create connector: Connector config " + config + " contains no connector type");
            }
            // Unlike ksqlDB, which submits connector statements to a Kafka Connect cluster, this
            // stub contacts no Connect cluster and starts nothing: the config is only stored, so
            // the tasks list is always empty.
            Connector connector = new Connector(name, m.group(1).toUpperCase(Locale.ROOT), config);
            connectors.put(name, connector);
            ObjectNode info = entity("connector_info", sql).putObject("connectorInfo").put("name", name)
                    .put("type", connector.type().toLowerCase(Locale.ROOT));
            info.set("config", JSON.valueToTree(config));
            info.putArray("tasks");
            return (ObjectNode) JSON.createObjectNode().put("@type", "connector_info").put("statementText", sql + ";").set("connectorInfo", info);
        }
        if ((m = match("DROP\\s+CONNECTOR\\s+(IF\\s+EXISTS\\s+)?(\\S+)", sql)) != null) {
            String name = identifier(m.group(2));
            if (connectors.remove(name) == null && m.group(1) == null) {
                throw new StatementException("Failed to drop connector: {\"error_code\":404,\"message\":\"Connector " + name + " not found\"}");
            }
            return entity("drop_connector", sql).put("connectorName", name);
        }
        if (match("(?:SELECT|PRINT)\\s+.*", sql) != null) {
            throw new StatementException("The following statement types should be issued to the websocket endpoint '/query':\n"
                    + "\t* PRINT\n\t* SELECT");
        }
        String word = sql.isBlank() ? "" : sql.trim().split("\\s+")[0];
        throw new StatementException("line 1:1: Syntax Error\nUnknown statement '" + word + "'");
    }

    private ObjectNode createSource(String sql, boolean table, String name, String columnText, String withText) throws StatementException {
        if (sources.containsKey(name)) {
            throw new StatementException("Cannot add " + (table ? "table" : "stream") + " '" + name
                    + "': A " + (sources.get(name).table() ? "table" : "stream") + " with the same name already exists");
        }
        Map<String, String> with = properties(withText, true);
        String topic = with.get("KAFKA_TOPIC");
        if (topic == null) {
            throw new StatementException("Missing required property \"KAFKA_TOPIC\" which has no default value.");
        }
        String valueFormat = with.getOrDefault("VALUE_FORMAT", with.get("FORMAT"));
        // ksqlDB also accepts other value formats, such as AVRO, PROTOBUF and DELIMITED; this stub
        // rejects every format but JSON.
        if (valueFormat == null || !valueFormat.equalsIgnoreCase("JSON")) {
            throw new StatementException("This ksqlDB stand-in reads VALUE_FORMAT='JSON' only.");
        }
        Map<String, String> columns = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        for (String column : splitTopLevel(columnText, ',')) {
            String[] parts = column.trim().split("\\s+", 2);
            if (parts.length < 2) {
                throw new StatementException("line 1:1: Syntax Error\nMissing type of column '" + column.trim() + "'");
            }
            String type = parts[1].toUpperCase(Locale.ROOT);
            String colName = identifier(parts[0]);
            if (type.endsWith(" KEY")) {
                keys.add(colName);
                type = type.replaceAll("\\s+(PRIMARY\\s+)?KEY$", "");
            }
            columns.put(colName, type.equals("VARCHAR") ? "STRING" : type);
        }
        ensureTopic(topic, with.get("PARTITIONS"));
        sources.put(name, new Source(name, table, topic, with.getOrDefault("KEY_FORMAT", "KAFKA").toUpperCase(Locale.ROOT),
                valueFormat.toUpperCase(Locale.ROOT), columns, keys));
        return status(sql, (table ? "Table" : "Stream") + " created");
    }

    private ObjectNode createStreamAsSelect(String sql, String name, String withText, String selectText, JsonNode properties) throws StatementException {
        if (sources.containsKey(name)) {
            throw new StatementException("Cannot add stream '" + name + "': A stream with the same name already exists");
        }
        Select select = parseSelect(selectText);
        if (select.source().table()) {
            throw new StatementException("This ksqlDB stand-in runs CREATE STREAM ... AS SELECT over streams only.");
        }
        Map<String, String> with = withText == null ? Map.of() : properties(withText, true);
        String topic = with.getOrDefault("KAFKA_TOPIC", name);
        ensureTopic(topic, String.valueOf(partitions(select.source().topic())));
        Map<String, String> columns = new LinkedHashMap<>();
        for (String[] item : select.items()) {
            columns.put(item[1], item[0].startsWith("UCASE(") || item[0].startsWith("LCASE(") ? "STRING"
                    : select.source().columns().getOrDefault(item[0], "STRING"));
        }
        sources.put(name, new Source(name, false, topic, "KAFKA", "JSON", columns, List.of()));
        String id = "CSAS_" + name + "_" + queryCounter.incrementAndGet();
        Query query = new Query(id, sql + ";", name, topic, new AtomicBoolean());
        persistentQueries.put(id, query);
        String offsetReset = properties.path("auto.offset.reset").asText("latest");
        Thread thread = new Thread(() -> run(select, offsetReset, query.closed(), row -> {
            ObjectNode value = JSON.createObjectNode();
            for (int i = 0; i < row.size(); i++) {
                value.set(select.items().get(i)[1], row.get(i));
            }
            // Each row is sent with a null record key and every selected column in the JSON value.
            // ksqlDB would instead carry the source's key columns in the record key.
            producer.send(new ProducerRecord<>(topic, value.toString()));
            return true;
        }), id);
        thread.setDaemon(true);
        thread.start();
        return status(sql, "Created query with ID " + id);
    }

    private ObjectNode insert(String sql, Source source, String columnText, String valueText) throws StatementException {
        List<String> names = splitTopLevel(columnText, ',').stream().map(KsqlDbStandIn::identifier).toList();
        List<String> values = splitTopLevel(valueText, ',');
        if (names.size() != values.size()) {
            throw new StatementException("Expected number columns and values to match: " + names + ", " + values);
        }
        ObjectNode value = JSON.createObjectNode();
        String key = null;
        for (int i = 0; i < names.size(); i++) {
            if (!source.columns().containsKey(names.get(i))) {
                throw new StatementException("Column name " + names.get(i) + " does not exist.");
            }
            JsonNode literal = literal(values.get(i).trim());
            if (source.keyColumns().contains(names.get(i))) {
                key = literal.asText();
            } else {
                value.set(names.get(i), literal);
            }
        }
        try {
            producer.send(new ProducerRecord<>(source.topic(), key, value.toString())).get();
        } catch (Exception e) {
            throw new StatementException("Failed to insert values into '" + source.name() + "'. " + e.getMessage());
        }
        return status(sql, "Inserted");
    }

    // ---------------------------------------------------------------- /query-stream, /close-query

    private void handleQueryStream(HttpExchange exchange) throws IOException {
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        Select select;
        try {
            String sql = splitStatements(request.path("sql").asText()).stream().findFirst().orElse("");
            select = parseSelect(sql);
        } catch (StatementException | RuntimeException e) {
            send(exchange, 400, JSON.createObjectNode().put("@type", "statement_error").put("error_code", 40001)
                    .put("message", String.valueOf(e.getMessage())));
            return;
        }
        String queryId = "transient_" + select.source().name() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        AtomicBoolean closed = new AtomicBoolean();
        if (select.push()) {
            pushQueries.put(queryId, closed);
        }
        ObjectNode header = JSON.createObjectNode().put("queryId", queryId);
        ArrayNode names = header.putArray("columnNames");
        ArrayNode types = header.putArray("columnTypes");
        for (String[] item : select.items()) {
            names.add(item[1]);
            types.add(item[0].contains("(") ? "STRING" : select.source().columns().getOrDefault(item[0], "STRING"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.ksqlapi.delimited.v1");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            writeLine(out, header);
            String offsetReset = select.push() ? request.path("properties").path("auto.offset.reset").asText("latest") : "earliest";
            AtomicInteger count = new AtomicInteger();
            run(select, offsetReset, closed, row -> {
                try {
                    writeLine(out, row);
                } catch (IOException e) {
                    return false; // the client went away
                }
                return select.limit() < 0 || count.incrementAndGet() < select.limit();
            });
        } finally {
            pushQueries.remove(queryId);
        }
    }

    private void handleCloseQuery(HttpExchange exchange) throws IOException {
        String queryId = JSON.readTree(exchange.getRequestBody()).path("queryId").asText();
        AtomicBoolean closed = pushQueries.get(queryId);
        if (closed == null) {
            send(exchange, 400, JSON.createObjectNode().put("@type", "generic_error").put("error_code", 40004)
                    .put("message", "No query with id " + queryId));
            return;
        }
        closed.set(true);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /**
     * Reads the source's topic and hands each selected row to the sink until the sink returns
     * false, the query is closed, or (pull query) the end offsets seen at the start are reached.
     */
    private void run(Select select, String offsetReset, AtomicBoolean closed, java.util.function.Predicate<ArrayNode> sink) {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            List<TopicPartition> partitions = consumer.partitionsFor(select.source().topic()).stream()
                    .map(p -> new TopicPartition(p.topic(), p.partition())).toList();
            consumer.assign(partitions);
            if (offsetReset.equalsIgnoreCase("earliest")) {
                consumer.seekToBeginning(partitions);
            } else {
                consumer.seekToEnd(partitions);
            }
            Map<TopicPartition, Long> end = select.push() ? Map.of() : consumer.endOffsets(partitions);
            while (!closed.get()) {
                if (!select.push() && end.entrySet().stream().allMatch(e -> consumer.position(e.getKey()) >= e.getValue())) {
                    return;
                }
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    ArrayNode row = project(select, record);
                    if (row != null && (!sink.test(row) || closed.get())) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * The selected values of one record, or null when the record is no JSON object or does not
     * pass the WHERE conditions.
     */
    private static ArrayNode project(Select select, ConsumerRecord<String, String> record) {
        JsonNode value;
        try {
            value = record.value() == null ? null : JSON.readTree(record.value());
        } catch (IOException e) {
            return null;
        }
        if (value == null || !value.isObject()) {
            return null;
        }
        Map<String, JsonNode> fields = new LinkedHashMap<>();
        value.properties().forEach(e -> fields.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue()));
        for (String column : select.source().columns().keySet()) {
            fields.putIfAbsent(column, select.source().keyColumns().contains(column)
                    ? JSON.getNodeFactory().textNode(record.key()) : JSON.nullNode());
        }
        for (String[] condition : select.where()) {
            if (!matches(fields.getOrDefault(condition[0], JSON.nullNode()), condition[1], literal(condition[2]))) {
                return null;
            }
        }
        ArrayNode row = JSON.createArrayNode();
        for (String[] item : select.items()) {
            Matcher function = Pattern.compile("([UL])CASE\\((.+)\\)").matcher(item[0]);
            if (function.matches()) {
                JsonNode arg = fields.getOrDefault(function.group(2), JSON.nullNode());
                row.add(arg.isNull() ? null : function.group(1).equals("U")
                        ? arg.asText().toUpperCase(Locale.ROOT) : arg.asText().toLowerCase(Locale.ROOT));
            } else {
                row.add(fields.getOrDefault(item[0], JSON.nullNode()));
            }
        }
        return row;
    }

    private static boolean matches(JsonNode field, String op, JsonNode literal) {
        int cmp;
        if (field.isNull() || literal.isNull()) {
            return false;
        } else if (field.isNumber() && literal.isNumber()) {
            cmp = Double.compare(field.asDouble(), literal.asDouble());
        } else {
            cmp = field.asText().compareTo(literal.asText());
        }
        return switch (op) {
            case "=" -> cmp == 0;
            case "!=", "<>" -> cmp != 0;
            case "<" -> cmp < 0;
            case "<=" -> cmp <= 0;
            case ">" -> cmp > 0;
            default -> cmp >= 0;
        };
    }

    // ---------------------------------------------------------------- parsing

    private Select parseSelect(String sql) throws StatementException {
        Matcher m = match("SELECT\\s+(.+?)\\s+FROM\\s+(\\S+)(?:\\s+WHERE\\s+(.+?))?(\\s+EMIT\\s+CHANGES)?(?:\\s+LIMIT\\s+(\\d+))?", sql);
        if (m == null) {
            throw new StatementException("line 1:1: Syntax Error\nThis ksqlDB stand-in runs SELECT columns FROM source"
                    + " [WHERE column op literal [AND ...]] [EMIT CHANGES] [LIMIT n] only.");
        }
        Source source = source(m.group(2));
        List<String[]> items = new ArrayList<>();
        for (String item : splitTopLevel(m.group(1), ',')) {
            String[] parts = item.trim().split("(?i)\\s+AS\\s+");
            String expression = parts[0].trim();
            if (expression.equals("*")) {
                source.columns().keySet().forEach(column -> items.add(new String[]{column, column}));
                continue;
            }
            // UCASE and LCASE are the only functions recognised; any other expression, such as
            // another function or arithmetic, is treated as a column name and fails to resolve,
            // although ksqlDB supports these.
            Matcher function = Pattern.compile("(?i)([UL]CASE)\\s*\\((.+)\\)").matcher(expression);
            String column = identifier(function.matches() ? function.group(2) : expression);
            if (!source.columns().containsKey(column)) {
                throw new StatementException("Column '" + column + "' cannot be resolved.");
            }
            String expr = function.matches() ? function.group(1).toUpperCase(Locale.ROOT) + "(" + column + ")" : column;
            // Every unaliased function item is named KSQL_COL_0, so two of them share a name.
            // ksqlDB numbers such columns by their position instead: KSQL_COL_0, KSQL_COL_1 and so
            // on.
            items.add(new String[]{expr, parts.length > 1 ? identifier(parts[1]) : function.matches() ? "KSQL_COL_0" : column});
        }
        List<String[]> where = new ArrayList<>();
        if (m.group(3) != null) {
            for (String condition : m.group(3).split("(?i)\\s+AND\\s+")) {
                Matcher c = Pattern.compile("(\\S+?)\\s*(<=|>=|!=|<>|=|<|>)\\s*(.+)").matcher(condition.trim());
                if (!c.matches() || !source.columns().containsKey(identifier(c.group(1)))) {
                    throw new StatementException("This ksqlDB stand-in filters with column op literal only: " + condition);
                }
                where.add(new String[]{identifier(c.group(1)), c.group(2), c.group(3).trim()});
            }
        }
        return new Select(items, source, where, m.group(4) != null, m.group(5) == null ? -1 : Integer.parseInt(m.group(5)));
    }

    private Source source(String name) throws StatementException {
        Source source = sources.get(identifier(name));
        if (source == null) {
            throw new StatementException(identifier(name) + " does not exist.");
        }
        return source;
    }

    private static Matcher match(String regex, String sql) {
        Matcher m = Pattern.compile("\\s*" + regex + "\\s*", CASE).matcher(sql);
        return m.matches() ? m : null;
    }

    private static ObjectNode entity(String type, String sql) {
        ObjectNode node = JSON.createObjectNode().put("@type", type).put("statementText", sql + ";");
        node.putArray("warnings");
        return node;
    }

    private static ObjectNode status(String sql, String message) {
        ObjectNode node = entity("currentStatus", sql).put("commandId", "standin/" + UUID.randomUUID());
        node.putObject("commandStatus").put("status", "SUCCESS").put("message", message);
        return node;
    }

    /** Unquoted identifiers are upper-cased, back-quoted ones kept. */
    static String identifier(String text) {
        String t = text.trim();
        return t.startsWith("`") && t.endsWith("`") ? t.substring(1, t.length() - 1) : t.toUpperCase(Locale.ROOT);
    }

    private static String unquote(String text) {
        String t = text.trim();
        return t.length() > 1 && (t.startsWith("'") || t.startsWith("`") || t.startsWith("\"")) ? t.substring(1, t.length() - 1) : t;
    }

    /** 'k'='v' or k=v pairs of a WITH clause; keys upper-cased when asked. */
    private static Map<String, String> properties(String text, boolean upperKeys) throws StatementException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : splitTopLevel(text, ',')) {
            if (pair.isBlank()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                throw new StatementException("line 1:1: Syntax Error\nExpected key=value in WITH: " + pair.trim());
            }
            String key = unquote(pair.substring(0, eq));
            map.put(upperKeys ? key.toUpperCase(Locale.ROOT) : key, unquote(pair.substring(eq + 1)).replace("''", "'"));
        }
        return map;
    }

    private static JsonNode literal(String text) {
        String t = text.trim();
        if (t.startsWith("'") && t.endsWith("'") && t.length() > 1) {
            return JSON.getNodeFactory().textNode(t.substring(1, t.length() - 1).replace("''", "'"));
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            return JSON.getNodeFactory().booleanNode(Boolean.parseBoolean(t));
        }
        if (t.equalsIgnoreCase("null")) {
            return JSON.nullNode();
        }
        try {
            return JSON.readTree(t).isNumber() ? JSON.readTree(t) : JSON.getNodeFactory().textNode(t);
        } catch (IOException e) {
            return JSON.getNodeFactory().textNode(t);
        }
    }

    /** Splits on the separator outside quotes and parentheses. */
    static List<String> splitTopLevel(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int depth = 0;
        char quote = 0;
        for (char c : text.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '`' || c == '"') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == separator && depth == 0) {
                parts.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        parts.add(current.toString());
        return parts;
    }

    /** The statements of a request, without their semicolons, comments and blank ones. */
    static List<String> splitStatements(String text) {
        String withoutComments = text.replaceAll("(?m)--.*$", "");
        return splitTopLevel(withoutComments, ';').stream().map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    private void ensureTopic(String topic, String partitions) throws StatementException {
        try {
            if (admin.listTopics().names().get().contains(topic)) {
                return;
            }
            if (partitions == null) {
                throw new StatementException("Topic '" + topic + "' does not exist. If you want to create a new topic for the"
                        + " stream/table please re-run the statement providing the required 'PARTITIONS' configuration in the WITH clause");
            }
            admin.createTopics(Collections.singleton(new NewTopic(topic, Integer.parseInt(partitions), (short) 1))).all().get();
        } catch (StatementException e) {
            throw e;
        } catch (Exception e) {
            throw new StatementException("Could not create topic '" + topic + "': " + e.getMessage());
        }
    }

    private int partitions(String topic) throws StatementException {
        try {
            return admin.describeTopics(List.of(topic)).allTopicNames().get().get(topic).partitions().size();
        } catch (Exception e) {
            throw new StatementException("Could not describe topic '" + topic + "': " + e.getMessage());
        }
    }

    private static void writeLine(OutputStream out, JsonNode node) throws IOException {
        out.write((node.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
