/*
 * Owns one WatchService and a daemon thread that takes its keys and logs each event at debug
 * level; start, stop and isActive are synchronized so they see the same service and thread.
 */
package com.brabevex.common.javafx.gui.util;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import lombok.extern.slf4j.Slf4j;

/**
 * Watch service for file changes, run by a daemon thread. It is inactive when the system gives
 * no watch service (for instance when its watch limit is used up) or after {@link #stop()}.
 */
@Slf4j
public class FileMonitor {

    private WatchService watchService;
    private Thread thread;

    public synchronized void start() {
        // A second start while the thread lives is ignored, so only one watcher runs at a time.
        if (isActive()) {
            return;
        }
        try {
            WatchService service = FileSystems.getDefault().newWatchService();
            watchService = service;
            // Daemon, so a running monitor never keeps the JVM alive. The service is passed in as
            // a local, so the thread never reads the field.
            thread = Thread.ofPlatform().daemon().name("file-monitor").start(() -> watch(service));
        } catch (IOException e) {
            log.warn("File change monitoring is not available", e);
        }
    }

    public synchronized boolean isActive() {
        return thread != null && thread.isAlive();
    }

    public synchronized void stop() {
        if (watchService != null) {
            try {
                // Closing makes the waiting take() throw, which ends the thread.
                watchService.close();
            } catch (IOException e) {
                log.warn("Could not close the file watch service", e);
            }
        }
    }

    private static void watch(WatchService service) {
        try {
            while (true) {
                WatchKey key = service.take();
                key.pollEvents().forEach(event -> log.debug("File change {} {}", event.kind(), event.context()));
                // Without reset the key is not queued again and no further events for its
                // directory arrive.
                key.reset();
            }
        } catch (ClosedWatchServiceException | InterruptedException e) {
            log.debug("File monitor stopped");
        }
    }
}
