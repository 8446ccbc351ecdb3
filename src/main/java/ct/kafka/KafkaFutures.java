/*
 * Blocks on a KafkaFuture and rethrows the Exception that caused its failure, so callers can catch
 * Kafka's own types such as GroupNotEmptyException.
 */
package ct.kafka;

import java.util.concurrent.ExecutionException;

import org.apache.kafka.common.KafkaFuture;

/**
 * Waits for the admin client's futures, giving the failure's cause rather than its wrapper.
 */
final class KafkaFutures {

    private KafkaFutures() {
    }

    static <T> T await(KafkaFuture<T> future) throws Exception {
        try {
            return future.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception cause) {
                throw cause;
            }
            // A cause that is not an Exception, such as an Error, keeps its ExecutionException
            // wrapper.
            throw e;
        }
    }
}
