// Stand-in for the ksqlDB Java client's QueryInfo (io.confluent.ksql.api.client), which is not
// served by the registries here: only the members the program calls. Own code.
package io.confluent.ksql.api.client;

import java.util.Optional;

/**
 * A query as listed by ksqlDB's LIST QUERIES.
 */
public class QueryInfo {

    public enum QueryType {
        PERSISTENT,
        PUSH
    }

    private final QueryType queryType;
    private final String id;
    private final String sql;
    private final String sink;
    private final String sinkTopic;

    public QueryInfo(QueryType queryType, String id, String sql, String sink, String sinkTopic) {
        this.queryType = queryType;
        this.id = id;
        this.sql = sql;
        this.sink = sink;
        this.sinkTopic = sinkTopic;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public String getId() {
        return id;
    }

    public String getSql() {
        return sql;
    }

    public Optional<String> getSink() {
        return Optional.ofNullable(sink);
    }

    public Optional<String> getSinkTopic() {
        return Optional.ofNullable(sinkTopic);
    }
}
