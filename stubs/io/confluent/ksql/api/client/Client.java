// Stand-in for the ksqlDB Java client's Client (io.confluent.ksql.api.client), which is not served
// by the registries here: only the member the program calls. Own code.
package io.confluent.ksql.api.client;

import java.util.concurrent.CompletableFuture;

/**
 * A connection to one ksqlDB server.
 */
public interface Client {

    /**
     * Asks the server to stop the push query with this id.
     */
    CompletableFuture<Void> terminatePushQuery(String queryId);
}
