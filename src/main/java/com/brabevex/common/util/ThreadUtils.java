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
            // An interrupt ends the sleep early and is swallowed. Thread.sleep clears the
            // interrupt status when it throws, so callers can't tell the sleep was cut short.
            Thread.sleep(timeUnit.toMillis(time));
        } catch (InterruptedException ignored) {
            //exception ignored
        }
    }
}
