package com.brabevex.common.util;

import java.util.concurrent.TimeUnit;

/**
 * Utility class for threads.
 */
public final class ThreadUtils {

    /**
     * Suspends the current thread for the specified duration.
     * @param time the duration to sleep
     * @param timeUnit the time unit of the duration
     *
     */
    public static void sleep(long time, final TimeUnit timeUnit) {
        try {
            // An interrupt ends the sleep early. Thread.sleep clears the interrupt status
            // when it throws, so the status is set again for callers to see.
            Thread.sleep(timeUnit.toMillis(time));
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
