package ct.operation;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The result of an operation on a cluster: which cluster, how many connections it made and how
 * they went.
 *
 * @param <T> type of the fetched value
 */
@Getter
@RequiredArgsConstructor
public class OperationResult<T> {
    private final ClusterContext clusterContext;
    private final FetchResult<T> fetchResult;
    private final int connectionCount;
}
