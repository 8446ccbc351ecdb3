/*
 * Talks to a cluster's named ksqlDB servers for listings, statements and connector management.
 * Each public operation goes through fetch, which turns any exception into a failed FetchResult
 * with a label, so none of them throws. The work goes through statement, which opens a fresh
 * KsqlDbConnection via connect for every statement and takes the first element of the server's
 * answer. The list methods then read the expected array out of that element with Jackson path
 * calls. A missing field therefore gives an empty text, false or an empty list rather than an
 * error.
 */
package ct.ksqldb;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.databind.JsonNode;

import ct.fetch.FetchResult;
import ct.ksqldb.results.ExecutionResult;
import ct.model.ConnectorInfo;
import ct.settings.KafkaSettings;

import io.confluent.ksql.api.client.ConnectorType;
import io.confluent.ksql.api.client.QueryInfo;
import io.confluent.ksql.api.client.StreamInfo;
import io.confluent.ksql.api.client.TableInfo;
import io.confluent.ksql.api.client.TopicInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * The ksqlDB servers of the clusters, named in each cluster's ksqlDB settings: lists what a server
 * holds, runs statements and manages its connectors.
 */
public class KsqlDbClient {

    private final Supplier<KafkaSettings> timeouts;

    /**
     * The timeouts are read for each connection, so changed preferences apply to the next request.
     */
    public KsqlDbClient(Supplier<KafkaSettings> timeouts) {
        this.timeouts = timeouts;
    }

    /**
     * The connection to the cluster's ksqlDB server of this name.
     */
    public KsqlDbConnection connect(ClusterContext cluster, String ksqlDbName) throws IOException {
        // A cluster whose ksqlDB settings have no server list gets the same error as an unknown
        // name.
        List<Security> servers = cluster.getClusterProperties().getKsqlDb().getSecurities();
        if (servers != null) {
            for (Security server : servers) {
                // The first server whose name matches exactly wins; a second one with that name is
                // never reached.
                if (ksqlDbName.equals(server.getName())) {
                    return new KsqlDbConnection(server, timeouts.get());
                }
            }
        }
        throw new IOException("No ksqlDB server named " + ksqlDbName + " in cluster " + cluster.getClusterProperties().getName());
    }

    public FetchResult<List<StreamInfo>> listStreams(ClusterContext cluster, String ksqlDbName) {
        return fetch("ksqlDB streams of " + ksqlDbName, () -> {
            List<StreamInfo> streams = new ArrayList<>();
            // path never returns null, so an answer without a "streams" array gives an empty list.
            for (JsonNode s : statement(cluster, ksqlDbName, "LIST STREAMS;").path("streams")) {
                streams.add(new StreamInfo(s.path("name").asText(), s.path("topic").asText(), s.path("keyFormat").asText(),
                        s.path("valueFormat").asText(), s.path("isWindowed").asBoolean()));
            }
            return streams;
        });
    }

    public FetchResult<List<TableInfo>> listTables(ClusterContext cluster, String ksqlDbName) {
        return fetch("ksqlDB tables of " + ksqlDbName, () -> {
            List<TableInfo> tables = new ArrayList<>();
            for (JsonNode t : statement(cluster, ksqlDbName, "LIST TABLES;").path("tables")) {
                tables.add(new TableInfo(t.path("name").asText(), t.path("topic").asText(), t.path("keyFormat").asText(),
                        t.path("valueFormat").asText(), t.path("isWindowed").asBoolean()));
            }
            return tables;
        });
    }

    public FetchResult<List<TopicInfo>> listTopics(ClusterContext cluster, String ksqlDbName) {
        return fetch("ksqlDB topics of " + ksqlDbName, () -> {
            List<TopicInfo> topics = new ArrayList<>();
            for (JsonNode t : statement(cluster, ksqlDbName, "LIST TOPICS;").path("topics")) {
                List<Integer> replicas = new ArrayList<>();
                // Each element of "replicaInfo" is read as an int, and the list's size is passed
                // as the second TopicInfo argument.
                t.path("replicaInfo").forEach(r -> replicas.add(r.asInt()));
                topics.add(new TopicInfo(t.path("name").asText(), replicas.size(), replicas));
            }
            return topics;
        });
    }

    public FetchResult<List<QueryInfo>> listQueries(ClusterContext cluster, String ksqlDbName) {
        return fetch("ksqlDB queries of " + ksqlDbName, () -> {
            List<QueryInfo> queries = new ArrayList<>();
            for (JsonNode q : statement(cluster, ksqlDbName, "LIST QUERIES;").path("queries")) {
                // A missing queryType counts as PERSISTENT. A value unknown to QueryType makes
                // valueOf throw, which fails the whole listing.
                queries.add(new QueryInfo(QueryInfo.QueryType.valueOf(q.path("queryType").asText("PERSISTENT")),
                        q.path("id").asText(), q.path("queryString").asText(),
                        q.path("sinks").path(0).textValue(), q.path("sinkKafkaTopics").path(0).textValue()));
            }
            return queries;
        });
    }

    public FetchResult<List<ConnectorInfo>> listConnectors(ClusterContext cluster, String ksqlDbName) {
        return fetch("ksqlDB connectors of " + ksqlDbName, () -> {
            List<ConnectorInfo> connectors = new ArrayList<>();
            for (JsonNode c : statement(cluster, ksqlDbName, "SHOW CONNECTORS;").path("connectors")) {
                String name = c.path("name").asText();
                // Each connector costs one more DESCRIBE statement, so n connectors mean n + 1
                // requests. The first failing DESCRIBE fails the whole list.
                JsonNode description = statement(cluster, ksqlDbName, "DESCRIBE CONNECTOR " + quoteName(name) + ";");
                List<String> sources = new ArrayList<>();
                // A source may come as plain text or as an object with a name, and both are
                // reduced to the name.
                description.path("sources").forEach(s -> sources.add(s.isTextual() ? s.asText() : s.path("name").asText()));
                List<String> topics = new ArrayList<>();
                description.path("topics").forEach(t -> topics.add(t.asText()));
                connectors.add(new ConnectorInfo(name, ConnectorType.of(c.path("type").asText()),
                        c.path("className").asText(), c.path("state").asText(), sources, topics));
            }
            return connectors;
        });
    }

    /**
     * CREATE SOURCE|SINK CONNECTOR with the given configuration; true once the server has it.
     */
    public FetchResult<Boolean> createConnector(ClusterContext cluster, String ksqlDbName, String connectorName, boolean isSource,
                                                Map<String, Object> config, boolean ifNotExists) {
        return fetch("create ksqlDB connector " + connectorName, () -> {
            // Example: a source connector named my`c with ifNotExists and config {a=1} gives
            // CREATE SOURCE CONNECTOR IF NOT EXISTS `my``c` WITH ('a'='1');. The pairs follow the
            // map's iteration order.
            StringBuilder sql = new StringBuilder("CREATE ").append(isSource ? "SOURCE" : "SINK").append(" CONNECTOR ");
            if (ifNotExists) {
                sql.append("IF NOT EXISTS ");
            }
            sql.append(quoteName(connectorName)).append(" WITH (");
            Iterator<Map.Entry<String, Object>> entries = config.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                // Values go through String.valueOf, so a null value is written as 'null' and every
                // value is quoted as text.
                sql.append(quoteText(entry.getKey())).append('=').append(quoteText(String.valueOf(entry.getValue())));
                // The comma is only added before another entry. An empty config yields WITH ();.
                sql.append(entries.hasNext() ? ", " : "");
            }
            statement(cluster, ksqlDbName, sql.append(");").toString());
            // true only when the statement ran without an exception; any failure is carried by
            // fetch instead.
            return true;
        });
    }

    public FetchResult<Boolean> dropConnector(ClusterContext cluster, String ksqlDbName, String connectorName) {
        return fetch("drop ksqlDB connector " + connectorName, () -> {
            statement(cluster, ksqlDbName, "DROP CONNECTOR " + quoteName(connectorName) + ";");
            return true;
        });
    }

    /**
     * Runs one statement with the stream properties and gives its result as a table: the first
     * list of objects in the server's answer, one row per object, or else the answer's fields as
     * one row.
     */
    public FetchResult<ExecutionResult> executeStatement(ClusterContext cluster, String ksqlDbName, String sql, JsonNode properties) {
        return fetch("ksqlDB statement on " + ksqlDbName, () -> {
            // Unlike statement, this passes the caller's properties along.
            JsonNode answer = connect(cluster, ksqlDbName).executeStatement(sql, properties);
            // Takes the last element of the answer, where statement takes the first. For an empty
            // or null answer the index is -1, path gives a missing node, and toResult returns no
            // columns and one empty row.
            return toResult(answer.path(answer.size() - 1));
        });
    }

    static ExecutionResult toResult(JsonNode entity) {
        List<String> columns = new ArrayList<>();
        List<List<JsonNode>> rows = new ArrayList<>();
        for (Map.Entry<String, JsonNode> field : entity.properties()) {
            JsonNode value = field.getValue();
            if (!field.getKey().equals("warnings") && value.isArray() && value.size() > 0 && value.get(0).isObject()) {
                // Columns come from the first object only. A later object lacking one of them gets
                // a missing node in that cell, and its extra fields are dropped.
                value.get(0).fieldNames().forEachRemaining(columns::add);
                for (JsonNode item : value) {
                    List<JsonNode> row = new ArrayList<>();
                    columns.forEach(column -> row.add(item.path(column)));
                    rows.add(row);
                }
                return new ExecutionResult(columns, rows);
            }
        }
        List<JsonNode> row = new ArrayList<>();
        for (Map.Entry<String, JsonNode> field : entity.properties()) {
            if (!field.getKey().equals("@type") && !field.getKey().equals("warnings")) {
                columns.add(field.getKey());
                row.add(field.getValue());
            }
        }
        rows.add(row);
        return new ExecutionResult(columns, rows);
    }

    private JsonNode statement(ClusterContext cluster, String ksqlDbName, String sql) throws IOException {
        // No stream properties are sent. A null answer gives a missing node here, and the callers
        // then see empty arrays.
        return connect(cluster, ksqlDbName).executeStatement(sql, null).path(0);
    }

    private static <T> FetchResult<T> fetch(String label, Callable<T> call) {
        try {
            // Exceptions are only caught here, so call runs on the caller's thread and may block
            // on the network.
            return FetchResult.of(label, call.call());
        } catch (Exception e) {
            return FetchResult.failed(label, e);
        }
    }

    private static String quoteName(String name) {
        // Backticks are doubled inside the quoted name: a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    private static String quoteText(String text) {
        // Single quotes are doubled inside the literal: it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }
}
