/*
 * A tinylog writer that hands every log entry to the shared store behind the error console, on the
 * FX thread once the toolkit runs.
 */
package ct.logging;

import app.log.LogStore;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

import javafx.application.Platform;

import org.tinylog.core.LogEntry;
import org.tinylog.core.LogEntryValue;
import org.tinylog.writers.Writer;

/**
 * tinylog writer "gui": keeps the log entries in the {@link LogStore} that the error console shows.
 */
public final class GuiWriter implements Writer {

    private final LogStore store = LogStore.getInstance();

    /**
     * The writer's configuration properties are accepted and ignored.
     */
    public GuiWriter(Map<String, String> properties) {
    }

    @Override
    public Collection<LogEntryValue> getRequiredLogEntryValues() {
        // Only level, message and exception are asked of tinylog, so it need not gather other
        // entry values for this writer.
        return EnumSet.of(LogEntryValue.LEVEL, LogEntryValue.MESSAGE, LogEntryValue.EXCEPTION);
    }

    @Override
    public synchronized void write(LogEntry logEntry) {
        try {
            // The store is an FX list, so once the toolkit runs it only changes on the FX thread.
            Platform.runLater(() -> store.add(logEntry));
        } catch (IllegalStateException e) {
            // No FX toolkit yet: nothing shows the list, so it is filled at once.
            store.add(logEntry);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
