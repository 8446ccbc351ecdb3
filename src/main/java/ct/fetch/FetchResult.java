package ct.fetch;

/**
 * The outcome of a call to a server: the value it gave, or the error it failed with.
 *
 * @param <T> type of the value
 */
public final class FetchResult<T> {

    private final T value;
    private final Exception error;

    private FetchResult(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public static <T> FetchResult<T> success(T value) {
        return new FetchResult<>(value, null);
    }

    public static <T> FetchResult<T> failure(Exception error) {
        return new FetchResult<>(null, error);
    }

    public T getValue() {
        return value;
    }

    /**
     * Rethrows the error the call failed with; returns quietly after a success.
     */
    public void verify() throws Exception {
        if (error != null) {
            throw error;
        }
    }

    @Override
    public String toString() {
        return error == null ? "success: " + value : "failure: " + error;
    }
}
