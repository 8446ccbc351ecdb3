package app.consumer;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.kafka.AdminClientProvider;
import ct.kafka.ConsumerAdmin;

/**
 * The consumer groups of the open clusters.
 */
public class ConsumerService {

    private final AdminClientProvider clients;

    public ConsumerService(AdminClientProvider clients) {
        this.clients = clients;
    }

    public ConsumerAdmin groups(ClusterContext cluster) {
        return clients.forCluster(cluster).consumers();
    }
}
