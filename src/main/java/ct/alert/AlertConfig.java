/*
 * Keeps two separate facts. isEnabled reads the kafkio.alerts system property on every call and is
 * true only for the text "true" in any case. initialize sets a flag that OPAlertService.start
 * checks, without looking at the property.
 */
package ct.alert;

import lombok.extern.slf4j.Slf4j;

/**
 * Whether operational alerts are on: only when started with -Dkafkio.alerts=true.
 */
@Slf4j
public final class AlertConfig {

    public static final String ENABLED_PROPERTY = "kafkio.alerts";

    private static volatile boolean initialized;

    private AlertConfig() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean(ENABLED_PROPERTY);
    }

    public static void initialize() {
        initialized = true;
        log.info("Operational alerts enabled");
    }

    static boolean isInitialized() {
        return initialized;
    }
}
