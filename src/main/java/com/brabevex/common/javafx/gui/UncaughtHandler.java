/*
 * Default uncaught-exception handler that logs every uncaught throwable and, unless the optional
 * filter returns true for it, reports it through the DialogService obtained from the afterburner
 * Injector. A counter shared by all instances allows at most three reports in progress at once;
 * further exceptions are only logged.
 */
package com.brabevex.common.javafx.gui;

import com.airhacks.afterburner.injection.Injector;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    private final Function<Throwable, Boolean> filter;

    private UncaughtHandler(Function<Throwable, Boolean> filter) {
        this.filter = filter;
    }

    public UncaughtHandler() {
        this(null);
    }

    /**
     * Install an instance into Thread.
     */
    public static void installHandler(Function<Throwable, Boolean> filter) {
        // Becomes the JVM-wide default, used for any thread that has no handler of its own.
        var handler = new UncaughtHandler(filter);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static final AtomicInteger dialogCount = new AtomicInteger(0);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.error("Uncaught exception occurred in {}", t, e);

        // A true result skips the dialog; the exception is still logged, once more as ignored.
        if (filter != null && filter.apply(e)) {
            //Thats an ignore exception
            log.error("Ignoring uncaught exception occurred in {}", t, e);
            return;
        }

        // Increment first, then check, so each slot is claimed atomically: with two reports in
        // progress the next exception gets 3 and is shown, while a fourth gets 4, gives its slot
        // back and is only logged.
        final var dialogs = dialogCount.incrementAndGet();

        if (dialogs > 3) {
            dialogCount.decrementAndGet();
            log.warn("Not showing uncaught exception (already showing {}), that occurred in {}", dialogCount.get(), t,
                    e);

        } else {
            // showException gets a null owner window; any Exception from the lookup or the dialog
            // is logged, and the finally block frees the slot either way.
            try {
                Injector.instantiateModelOrService(DialogService.class).showException(null, "Uncaught exception occurred in " + t, e);
            } catch (Exception e2) {
                log.error("Failed to show uncaught exception dialog for exception occurred in {}", t, e);
            } finally {
                dialogCount.decrementAndGet();
            }

        }
    }
}
