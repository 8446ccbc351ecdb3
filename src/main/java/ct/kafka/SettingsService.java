/*
 * Changes one broker setting through the Kafka admin client and then reads back that broker's
 * settings. apply turns the request into a single incremental alter operation on the BROKER
 * resource named by the broker id, and waits for the admin call to finish. It then polls
 * describeConfigs through awaitApplied until the broker reports the change. Only after that does
 * it fetch the broker's settings, so the returned list shows the new state rather than the old
 * one.
 */
package ct.kafka;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.brokerconfig.BrokerSettingRequest;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.common.config.ConfigResource;

/**
 * Changes the settings of a cluster's brokers.
 */
public class SettingsService {

    /**
     * One source of admin clients, asked per call for the client of the given cluster.
     */
    private final AdminClientProvider clients;

    public SettingsService(AdminClientProvider clients) {
        this.clients = clients;
    }

    /**
     * Sets or clears (back to its default) one setting of one broker, and gives the broker's
     * settings as they are afterwards.
     */
    public List<BrokerSetting> apply(ClusterContext cluster, BrokerSettingRequest request) throws Exception {
        // Kafka names a broker resource by its id as text, so broker 3 becomes "3".
        ConfigResource resource = new ConfigResource(ConfigResource.Type.BROKER, String.valueOf(request.getBrokerId()));
        // Every request type other than DELETE is sent as SET.
        AlterConfigOp.OpType type = request.getType() == BrokerSettingRequest.Type.DELETE
                ? AlterConfigOp.OpType.DELETE
                : AlterConfigOp.OpType.SET;
        // For a DELETE the entry still carries the request's value; awaitApplied compares against
        // it.
        AlterConfigOp op = new AlterConfigOp(new ConfigEntry(request.getName(), request.getValue()), type);
        AdminClientProvider.ClusterClient client = clients.forCluster(cluster);
        // This wait ends once the broker has accepted the change, which can be before it reports
        // the change.
        KafkaFutures.await(client.admin().incrementalAlterConfigs(Map.of(resource, Set.of(op))).all());
        awaitApplied(client, resource, request);
        // A broker missing from the fetched map gives an empty list rather than null.
        return client.brokers().fetchSettings(Set.of(request.getBrokerId())).getOrDefault(request.getBrokerId(), List.of());
    }

    /**
     * The broker applies a change a moment after accepting it; until then it reports the old
     * value. Waits (up to 3 s) until it reports the new value, or, for a cleared setting, another
     * value than the cleared one (a default equal to it takes the whole wait).
     */
    private static void awaitApplied(AdminClientProvider.ClusterClient client, ConfigResource resource, BrokerSettingRequest request) throws Exception {
        // 15 tries with 200 ms between them make the 3 s limit; after the last try it returns
        // without error.
        for (int i = 0; i < 15; i++) {
            Config config = KafkaFutures.await(client.admin().describeConfigs(Set.of(resource)).all()).get(resource);
            ConfigEntry entry = config == null ? null : config.get(request.getName());
            boolean cleared = request.getType() == BrokerSettingRequest.Type.DELETE;
            // The loop ends when the entry is missing, or when the value's equality with the
            // request's value differs from cleared. For SET "x" it ends once the value equals "x".
            // For DELETE of "x" it ends once the value is anything but "x".
            if (entry == null || Objects.equals(entry.value(), request.getValue()) != cleared) {
                return;
            }
            Thread.sleep(200);
        }
    }
}
