/*
 * Immutable value tying a FetchResult to the ClusterContext it came from and to a connection
 * count, set once in the constructor and read through plain getters.
 */
package ct.operation;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;

/**
 * The result of an operation on a cluster's connections: the cluster it ran on, the fetch's
 * outcome and how many connections it made.
 *
 * @param <T> the fetched value's type
 */
public class OperationResult<T> {
    private final ClusterContext clusterContext;
    private final FetchResult<T> fetchResult;
    /**
     * Stored as passed with no range check, so zero or a negative count is kept unchanged.
     */
    private final int connectionCount;

    public OperationResult(ClusterContext clusterContext, FetchResult<T> fetchResult, int connectionCount) {
        this.clusterContext = clusterContext;
        this.fetchResult = fetchResult;
        this.connectionCount = connectionCount;
    }

    public ClusterContext getClusterContext() {
        return clusterContext;
    }

    public FetchResult<T> getFetchResult() {
        return fetchResult;
    }

    public int getConnectionCount() {
        return connectionCount;
    }
}
