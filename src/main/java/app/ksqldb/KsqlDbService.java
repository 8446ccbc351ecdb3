/*
 * Wraps calls to ksqlDB as lazy fetch results. The four list methods go through the stored client
 * for the named ksqlDB server of a cluster and unwrap its result. terminatePushQuery uses the
 * ksqlDB client passed in. Nothing is sent when a method is called, only when its result runs.
 */
package app.ksqldb;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;
import ct.ksqldb.KsqlDbClient;

import io.confluent.ksql.api.client.Client;
import io.confluent.ksql.api.client.QueryInfo;
import io.confluent.ksql.api.client.StreamInfo;
import io.confluent.ksql.api.client.TableInfo;
import io.confluent.ksql.api.client.TopicInfo;

import java.util.List;

/**
 * The ksqlDB requests of the views, each run when its result's execute() is called.
 */
public class KsqlDbService {

    private final KsqlDbClient client;

    public KsqlDbService(KsqlDbClient client) {
        this.client = client;
    }

    public FetchResult<List<StreamInfo>> listStreams(ClusterContext cluster, String ksqlDbName) {
        // All four lists unwrap the same way: the client result is checked with throwIfError
        // before its value is taken.
        return FetchResult.lazy("ksqlDB streams", () -> client.listStreams(cluster, ksqlDbName).throwIfError().getValue());
    }

    public FetchResult<List<TableInfo>> listTables(ClusterContext cluster, String ksqlDbName) {
        return FetchResult.lazy("ksqlDB tables", () -> client.listTables(cluster, ksqlDbName).throwIfError().getValue());
    }

    public FetchResult<List<TopicInfo>> listTopics(ClusterContext cluster, String ksqlDbName) {
        return FetchResult.lazy("ksqlDB topics", () -> client.listTopics(cluster, ksqlDbName).throwIfError().getValue());
    }

    public FetchResult<List<QueryInfo>> listQueries(ClusterContext cluster, String ksqlDbName) {
        return FetchResult.lazy("ksqlDB queries", () -> client.listQueries(cluster, ksqlDbName).throwIfError().getValue());
    }

    /**
     * Asks the server to close the push query.
     */
    public FetchResult<Void> terminatePushQuery(ClusterContext cluster, Client ksqlClient, String queryId) {
        // get blocks the thread running the result until the server answers, and a failure comes
        // out as the exception from get.
        return FetchResult.lazy("terminate push query " + queryId, () -> ksqlClient.terminatePushQuery(queryId).get());
    }
}
