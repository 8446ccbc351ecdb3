/*
 * Logs start-up timing once, in wall-clock milliseconds measured from two different start points.
 */
package com.brabevex.kafkio.gui;

import app.buildinfo.BuildInfo;

import java.lang.management.ManagementFactory;

import lombok.extern.slf4j.Slf4j;

/**
 * Runs once the main window shows: reports how long the start took.
 */
@Slf4j
public class StartupService {

    public void start() {
        long sinceJvmStart = System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().getStartTime();
        // The first figure counts from BuildInfo.startTime and the second from the JVM start given
        // by the runtime MXBean; each reads currentTimeMillis separately.
        log.info("KafkIO started in {} ms ({} ms since the JVM started)",
                System.currentTimeMillis() - BuildInfo.startTime.toEpochMilli(), sinceJvmStart);
    }
}
