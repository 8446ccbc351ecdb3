/*
 * Runs short jobs on one shared pool of four daemon threads, reached through the enum constant
 * INSTANCE or its alias DEFAULT. Jobs can be fired off, submitted for a future, or scheduled. The
 * static shutdown stops whatever pool is passed to it.
 */
package app.tasks;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application's executor for short jobs that must not run on the JavaFX thread.
 */
public enum BackgroundTasks {
    INSTANCE;

    public static final BackgroundTasks DEFAULT = INSTANCE;

    private final ScheduledThreadPoolExecutor executor;

    BackgroundTasks() {
        final AtomicInteger count = new AtomicInteger();
        final ThreadFactory threadFactory = runnable -> {
            // Threads are named background-1, background-2 and so on; as daemons, they never keep
            // the JVM alive at exit.
            final Thread thread = new Thread(runnable, "background-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // A ScheduledThreadPoolExecutor keeps exactly its four core threads, and extra jobs wait
        // in its queue.
        executor = new ScheduledThreadPoolExecutor(4, threadFactory);
    }

    public final void execute(Runnable job) {
        executor.execute(job);
    }

    public final Future<?> run(Runnable job) {
        return executor.submit(job);
    }

    /**
     * Schedules the job at once; the unit is that of a zero delay.
     */
    public final ScheduledFuture<?> schedule(Runnable job, TimeUnit unit) {
        return executor.schedule(job, 0, unit);
    }

    public static void shutdown(ScheduledThreadPoolExecutor executor) {
        if (executor != null) {
            // shutdownNow interrupts running jobs and drops those still waiting; a null executor
            // is ignored.
            executor.shutdownNow();
        }
    }
}
