/*
 * of and failed build results that are already settled, while lazy defers the call until execute
 * or await. After execute the result keeps either a value or an error. verify, throwIfError and
 * each later execute then throw that same error again.
 */
package ct.fetch;

import java.util.concurrent.Callable;

/**
 * The outcome of a call to a cluster: its value or its failure, under a label for the log. A
 * result made with {@link #lazy} holds the call itself until {@link #execute()} runs it.
 *
 * @param <T> the value's type
 */
public class FetchResult<T> {
    private final String label;
    private Callable<T> call;
    private T value;
    private Exception error;

    private FetchResult(String label, Callable<T> call, T value, Exception error) {
        this.label = label;
        this.call = call;
        this.value = value;
        this.error = error;
    }

    public static <T> FetchResult<T> of(String label, T value) {
        return new FetchResult<>(label, null, value, null);
    }

    public static <T> FetchResult<T> failed(String label, Exception error) {
        return new FetchResult<>(label, null, null, error);
    }

    public static <T> FetchResult<T> lazy(String label, Callable<T> call) {
        return new FetchResult<>(label, call, null, null);
    }

    /**
     * Runs the held call, once, and throws its failure.
     */
    public FetchResult<T> execute() throws Exception {
        if (call != null) {
            Callable<T> pending = call;
            // Cleared before running, so the call runs at most once even when it fails; later
            // calls only recheck the stored error.
            call = null;
            try {
                value = pending.call();
            } catch (Exception e) {
                error = e;
            }
        }
        verify();
        return this;
    }

    /**
     * Waits for the held call: the same as execute().
     */
    public FetchResult<T> await() throws Exception {
        return execute();
    }

    /**
     * Throws the failure, if the call failed.
     */
    public void verify() throws Exception {
        if (error != null) {
            throw error;
        }
    }

    public FetchResult<T> throwIfError() throws Exception {
        verify();
        return this;
    }

    public String label() {
        return label;
    }

    /**
     * getValue, getMetadata and payload all return the same field: null for a failed result, and
     * null for a lazy one not yet executed.
     */
    public T getValue() {
        return value;
    }

    public T getMetadata() {
        return value;
    }

    /**
     * This result, read through its payload.
     */
    public FetchResult<T> response() {
        return this;
    }

    public Object payload() {
        return value;
    }

    @Override
    public String toString() {
        // Gives "label: value", or "label failed: message", for the log; a lazy result not yet run
        // shows its value as null.
        return label + (error == null ? ": " + value : " failed: " + error.getMessage());
    }
}
