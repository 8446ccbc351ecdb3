package app.tasks;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.LoggerFactory;

/**
 * Holds the scheduled executor that BackgroundTasks shuts down.
 */
public class ExecutorHolder {
    // Obtains the class logger at load time; the instance is not kept.
    static {
        LoggerFactory.getLogger(ExecutorHolder.class);
    }

    private final ScheduledThreadPoolExecutor executor;

    public ExecutorHolder(ScheduledThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public final void shutdown() {
        BackgroundTasks.shutdown(this.executor);
    }
}
