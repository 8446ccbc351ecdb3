/*
 * Implemented by BrokerAndCluster, whose broker and logDirInfo fields back these two getters.
 */
package ct.broker;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerDiskUsageDTO;

/**
 * What the broker overview tab shows of the selected broker.
 */
public interface BrokerDetails {

    BrokerAndCluster.BrokerNode getNode();

    BrokerDiskUsageDTO getDiskUsage();
}
