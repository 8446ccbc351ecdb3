/*
 * Wraps one process-wide Guava EventBus so code can register subscribers and post events to them
 * on the posting thread.
 */
package com.brabevex.common.util;

import com.google.common.eventbus.EventBus;

public final class Events {
    private static final EventBus bus = new EventBus();

    public static void register(Object o) {
        bus.register(o);
    }

    public static void post(Object o) {
        bus.post(o);
    }
}
