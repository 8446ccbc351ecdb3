/*
 * Wraps a Callable in a lazy FetchResult under a label, so nothing reaches the cluster until await
 * or execute runs it; await hands back the FetchResult, while execute keeps it inside.
 */
package ct.kafka;

import ct.fetch.FetchResult;

import java.util.concurrent.Callable;

/**
 * A call to a cluster, made when asked for: {@link #await()} runs it and gives its result (throwing
 * its failure); {@link #execute()} runs it and keeps the result for {@link #getResult()}.
 *
 * @param <T> the result's type
 */
public class KafkaCall<T> {
    private final FetchResult<T> result;

    public KafkaCall(String label, Callable<T> call) {
        this.result = FetchResult.lazy(label, call);
    }

    public FetchResult<T> await() throws Exception {
        return result.execute();
    }

    /**
     * Returns this so callers can chain execute().getResult().
     */
    public KafkaCall<T> execute() throws Exception {
        result.execute();
        return this;
    }

    public T getResult() {
        return result.getValue();
    }
}
