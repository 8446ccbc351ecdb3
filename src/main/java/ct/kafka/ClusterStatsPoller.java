/*
 * Polls every open cluster on one background daemon thread and posts each cluster's health as a
 * StatsUpdatedEvent. start creates the scheduler once. After a one-second delay it runs pollAll,
 * then runs it again 30 seconds after each run ends. pollAll asks the AdminClientProvider for the
 * open clusters and calls poll for each. poll never throws: an unreachable cluster comes back as
 * an OFFLINE stats object carrying the exception, so one bad cluster does not stop the others.
 */
package ct.kafka;

import com.brabevex.common.util.Events;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStats;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStatus;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import common.cluster.ClusterInfo;

import ct.events.StatsEvents;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.DescribeClusterResult;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads the health of every open cluster now and then and posts it as a StatsUpdatedEvent, which
 * the side pane's health log appends.
 */
@Slf4j
public class ClusterStatsPoller {

    /**
     * Delay between the end of one round and the start of the next, not a fixed rate, so a slow
     * round never overlaps the following one.
     */
    private static final long PERIOD_SECONDS = 30;

    private final AdminClientProvider clients;
    private ScheduledExecutorService executor;

    public ClusterStatsPoller(AdminClientProvider clients) {
        this.clients = clients;
    }

    /**
     * Starts polling, once; later calls do nothing.
     */
    public synchronized void start() {
        // The null check under the lock makes repeated or concurrent calls create only one
        // scheduler.
        if (executor == null) {
            // A daemon thread, so the poller does not keep the JVM alive on exit.
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "cluster-stats");
                thread.setDaemon(true);
                return thread;
            });
            executor.scheduleWithFixedDelay(this::pollAll, 1, PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void pollAll() {
        for (ClusterContext cluster : clients.openClusters()) {
            // Catching here matters: a task run by scheduleWithFixedDelay that throws is never run
            // again, so one failed post would end all polling.
            try {
                Events.post(new StatsEvents.StatsUpdatedEvent(poll(cluster)));
            } catch (RuntimeException e) {
                log.error("Could not post the stats of {}", cluster.getIdName(), e);
            }
        }
    }

    /**
     * The cluster's status, controller and visible topics, or its error when it cannot be reached.
     */
    public ClusterStats poll(ClusterContext cluster) {
        try {
            Admin admin = clients.forCluster(cluster).admin();
            DescribeClusterResult result = admin.describeCluster();
            // Each await blocks until the admin call answers, and the first failure jumps to the
            // catch below; nodes and topic names are copied into unmodifiable lists.
            ClusterInfo.ClusterDescription description = new ClusterInfo.ClusterDescription(
                    KafkaFutures.await(result.clusterId()),
                    KafkaFutures.await(result.controller()),
                    List.copyOf(KafkaFutures.await(result.nodes())),
                    null);
            List<String> topics = List.copyOf(KafkaFutures.await(admin.listTopics().names()));
            return new ClusterStats(cluster, ClusterStatus.ONLINE, null, description, topics);
        } catch (Exception e) {
            log.warn("Cluster {} unreachable: {}", cluster.getIdName(), e.getMessage());
            return new ClusterStats(cluster, ClusterStatus.OFFLINE, e, null, List.of());
        }
    }
}
