/*
 * Process-wide, eagerly created store of log entries in an observable list; readers get an
 * unmodifiable view that still reflects later add and clear calls, and listeners are notified on
 * whichever thread makes them.
 */
package app.log;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.tinylog.core.LogEntry;

public final class LogStore {

    private static final LogStore INSTANCE = new LogStore();

    private final ObservableList<LogEntry> entries = FXCollections.observableArrayList();

    private LogStore() {
    }

    public static LogStore getInstance() {
        return INSTANCE;
    }

    public ObservableList<LogEntry> getEntries() {
        return FXCollections.unmodifiableObservableList(entries);
    }

    public void add(LogEntry entry) {
        entries.add(entry);
    }

    public void clear() {
        entries.clear();
    }
}
