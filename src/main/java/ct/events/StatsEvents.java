/*
 * Holds event types only and cannot be instantiated; @Value makes each event immutable, with a
 * getter, equals and hashCode.
 */
package ct.events;

import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStats;

import lombok.Value;

/**
 * Events about cluster statistics, posted on the application's event bus.
 */
public final class StatsEvents {

    private StatsEvents() {
    }

    /**
     * New statistics of a cluster are in.
     */
    @Value
    public static class StatsUpdatedEvent {
        ClusterStats stats;
    }
}
