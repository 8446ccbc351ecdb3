/*
 * Samples JVM runtime figures in the background and publishes each sample to the application
 * state. start schedules a first sample after 2 seconds. Each successful sample is stored in the
 * memory-stats property and then schedules the next one 5 seconds later, so the refresh runs as a
 * chain of one-shot tasks rather than a fixed-rate timer. Every 20th sample is also written to the
 * log, and each MemoryStats is a snapshot read from the platform management beans when it is
 * constructed.
 */
package com.brabevex.kafkio.gui.help;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.common.util.FileSizeUtil;
import com.brabevex.kafkio.gui.AppContext;

import app.settings.IgnoredVersionStore;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MemoryStatsMonitor {

    private final DialogService dialogService;
    private final TaskRunner scheduler;
    private final IgnoredVersionStore settings;

    private final AppContext context;

    public MemoryStatsMonitor(AppContext context) {
        this.dialogService = Objects.requireNonNull(context.getDialogService());
        this.scheduler = Objects.requireNonNull(context.getTaskRunner());
        this.context = context;
        this.settings = context.getSettings().getIgnoredVersionStore();
    }

    /**
     * Counts samples since the last logged one; it runs from 1 to 20 and is reset to 0 right after
     * logging. With samples at 2 s and then every 5 s, the first log line comes after roughly 2 +
     * 19 × 5 = 97 seconds.
     */
    private int statsCounter = 0;

    /**
     * Runs inside the background task; constructing MemoryStats does all the reading, and this
     * method only adds the periodic log line.
     */
    private MemoryStats createStats() {
        MemoryStats stats = new MemoryStats();

        // Log the stats on every 20th sample
        statsCounter++;
        if (statsCounter == 20) {
            log.info("Memory stats: {}", stats);
            statsCounter = 0;
        }

        return stats;
    }

    /**
     * All values are read once in the constructor, so a snapshot never changes after creation;
     * toString turns it into the multi-line report used by the log line.
     */
    public final class MemoryStats {

        @Getter private final long heapUsed;
        @Getter private final long heapCommitted;
        @Getter private final long heapMax;
        @Getter private final long nonHeapUsed;
        @Getter private final long nonHeapCommitted;
        private final long nonHeapMax;
        @Getter private final long gcTime;
        @Getter private final long gcCount;
        @Getter private final int threadCount;
        @Getter private final int peakThreadCount;
        @Getter private final int daemonThreadCount;
        @Getter private final long totalStartedThreadCount;
        @Getter private final long loadedClassCount;
        @Getter private final long totalLoadedClassCount;
        @Getter private final long unloadedClassCount;
        @Getter private final long compilationTime;
        @Getter private final long uptime;
        @Getter private final double systemLoadAverage;
        @Getter private final int availableProcessors;
        @Getter private final double processCpuLoad ;

        public MemoryStats() {
            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            heapUsed = mem.getHeapMemoryUsage().getUsed();
            heapCommitted = mem.getHeapMemoryUsage().getCommitted();
            // MemoryUsage reports -1 for max when the JVM defines no limit.
            heapMax = mem.getHeapMemoryUsage().getMax();
            nonHeapUsed = mem.getNonHeapMemoryUsage().getUsed();
            nonHeapCommitted = mem.getNonHeapMemoryUsage().getCommitted();
            nonHeapMax = mem.getNonHeapMemoryUsage().getMax();

            // Time and count are summed over every collector bean, so they are totals across all
            // collectors since JVM start; for example, 120 ms and 30 ms from two collectors give
            // gcTime 150.
            List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
            gcTime = gcBeans.stream().mapToLong(GarbageCollectorMXBean::getCollectionTime).sum();
            gcCount = gcBeans.stream().mapToLong(GarbageCollectorMXBean::getCollectionCount).sum();

            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            threadCount = threads.getThreadCount();
            peakThreadCount = threads.getPeakThreadCount();
            daemonThreadCount = threads.getDaemonThreadCount();
            totalStartedThreadCount = threads.getTotalStartedThreadCount();

            ClassLoadingMXBean classes = ManagementFactory.getClassLoadingMXBean();
            loadedClassCount = classes.getLoadedClassCount();
            totalLoadedClassCount = classes.getTotalLoadedClassCount();
            unloadedClassCount = classes.getUnloadedClassCount();

            CompilationMXBean compilation = ManagementFactory.getCompilationMXBean();
            // -1 marks a JVM without compilation-time monitoring, because getTotalCompilationTime
            // throws UnsupportedOperationException in that case.
            compilationTime = compilation.isCompilationTimeMonitoringSupported() ? compilation.getTotalCompilationTime() : -1;

            uptime = ManagementFactory.getRuntimeMXBean().getUptime();

            java.lang.management.OperatingSystemMXBean osBean =  ManagementFactory.getOperatingSystemMXBean();
            // getSystemLoadAverage returns a negative value where the platform cannot provide a
            // load average.
            systemLoadAverage = osBean.getSystemLoadAverage();
            availableProcessors = osBean.getAvailableProcessors();
            // Process CPU load is only available through the com.sun.management extension. Its 0.0
            // to 1.0 fraction is scaled to a percentage, so 0.25 becomes 25.0 and prints as
            // 25.00%; any other bean leaves -1.
            if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
                processCpuLoad = ((com.sun.management.OperatingSystemMXBean) osBean).getProcessCpuLoad() * 100.0;
            } else
                processCpuLoad = -1;
        }

        @Override
        public String toString() {
            // Byte counts go through formatBytes with two decimals, and times are printed as raw
            // milliseconds.
            return  "JVM Statistics:" +
                    "\n\n=== Memory ===\n" +
                    String.format("Heap Used: %s\n", FileSizeUtil.formatBytes(heapUsed, 2)) +
                    String.format("Heap Committed: %s\n", FileSizeUtil.formatBytes(heapCommitted, 2)) +
                    String.format("Heap Max: %s\n", FileSizeUtil.formatBytes(heapMax, 2)) +
                    String.format("Non-Heap Used: %s\n\n", FileSizeUtil.formatBytes(nonHeapUsed, 2)) +
                    "=== GC ===\n" +
                    String.format("Total GC Time: %d ms\n", gcTime) +
                    String.format("Total GC Count: %d\n\n", gcCount) +
                    "=== Threading ===\n" +
                    String.format("Thread Count: %d (Peak: %d, Daemon: %d)\n\n", threadCount, peakThreadCount, daemonThreadCount) +
                    "=== Classes ===\n" +
                    String.format("Loaded: %d (Total: %d, Unloaded: %d)\n\n", loadedClassCount, totalLoadedClassCount, unloadedClassCount) +
                    "=== System ===\n" +
                    String.format("Uptime: %d ms\n", uptime) +
                    String.format("CPU Load: %.2f%%\n", processCpuLoad) +
                    String.format("System Load Average: %.2f\n", systemLoadAverage);
        }
    }

    /**
     * Starts a refresh chain; each call starts its own independent chain.
     */
    public final void start() {
        scheduleRefresh(2);
    }

    /**
     * Schedules one sample after the given delay on the task runner. The next sample is scheduled
     * only from onSuccess, after the new snapshot is stored, so samples never overlap. The onError
     * path logs the failure and schedules nothing further.
     */
    private void scheduleRefresh(int seconds) {
        var task = BackgroundTask.create(this::createStats);
        task.onSuccess(stats -> {
            context.getAppState().memoryStatsProperty().set(stats);
            scheduleRefresh(5);
        })
        .onError(this::logError).schedule(scheduler, seconds, TimeUnit.SECONDS);
    }

    private void logError(Exception error) {
        log.error("Could not get memory stats.", error);
    }
}
