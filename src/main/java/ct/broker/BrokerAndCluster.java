/*
 * An immutable row value built by Lombok's @Value, with getters for every field. @With on
 * configEntries gives withConfigEntries, which returns a copy with new settings and leaves this
 * row unchanged. getNode and getDiskUsage expose broker and logDirInfo under the names
 * BrokerDetails asks for.
 */
package ct.broker;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerDiskUsageDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerLogDirDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;

import lombok.Value;
import lombok.With;

/**
 * One row of the brokers table: a broker of a cluster with its load, disk use, log dirs and
 * settings.
 */
@Value
public class BrokerAndCluster implements BrokerDetails {
    ClusterContext cluster;
    BrokerNode broker;
    BrokerDiskUsageDTO logDirInfo;
    List<BrokerLogDirDTO> logDirs;
    @With
    List<BrokerSetting> configEntries;

    @Override
    public BrokerNode getNode() {
        return broker;
    }

    @Override
    public BrokerDiskUsageDTO getDiskUsage() {
        return logDirInfo;
    }

    /**
     * A broker node and how many replicas and partition leaders it holds; a skew is the percentage
     * by which its count lies above (or below) the brokers' mean.
     */
    @Value
    public static class BrokerNode {
        int id;
        String host;
        /**
         * The port, counts and skews are boxed, so unlike id they may hold null.
         */
        Integer port;
        String rack;
        Integer replicaCount;
        Integer leaderCount;
        Double replicaSkew;
        Double leaderSkew;
    }
}
