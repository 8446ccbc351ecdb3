/*
 * Tracks a single running flag under the class lock. start fails with IllegalStateException unless
 * AlertConfig.initialize ran first, and repeated start or stop calls log only on the call that
 * changes the flag.
 */
package ct.alert;

import lombok.extern.slf4j.Slf4j;

/**
 * The operational alert service; runs between start and stop when alerts are configured.
 * Stopping a service that never started does nothing.
 */
@Slf4j
public final class OPAlertService {

    private static volatile boolean running;

    private OPAlertService() {
    }

    public static synchronized void start() {
        if (!AlertConfig.isInitialized()) {
            throw new IllegalStateException("AlertConfig.initialize() must come first");
        }
        if (!running) {
            running = true;
            log.info("Operational alert service started");
        }
    }

    public static synchronized void stop() {
        if (running) {
            running = false;
            log.info("Operational alert service stopped");
        }
    }

}
