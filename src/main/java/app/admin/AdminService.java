/*
 * Wraps admin requests to a cluster as lazy fetch results: each method only builds a description
 * and a supplier, and the supplier looks up the cluster's admin client from the provider when it
 * runs. Topic deletion uses the raw admin client. The consumer lookups go through the provider's
 * consumer view and keep only groups with committed offsets on the topic.
 */
package app.admin;

import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicConsumer;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;
import ct.kafka.AdminClientProvider;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Cluster administration through the cluster's admin client; each call is made when its result
 * is awaited.
 */
@Slf4j
public class AdminService {

    private final AdminClientProvider clients;

    public AdminService(AdminClientProvider clients) {
        this.clients = clients;
    }

    /**
     * Deletes the topic; the value tells whether the topic is gone from the topic names
     * afterwards.
     */
    public FetchResult<Boolean> deleteTopic(ClusterContext cluster, String topic) {
        return FetchResult.lazy("Delete topic " + topic + " of " + cluster.getIdName(), () -> {
            var admin = clients.forCluster(cluster).admin();
            // Waiting on all() makes a failed deletion throw here, before the topic list is read.
            admin.deleteTopics(List.of(topic)).all().get();
            // The topic names are listed anew after the deletion, so a topic the broker still
            // lists gives false instead of an error.
            boolean gone = !admin.listTopics().names().get().contains(topic);
            log.info("Deleted topic {} of {}; gone: {}", topic, cluster.getIdName(), gone);
            return gone;
        });
    }

    /**
     * The consumer groups that committed offsets for the topic.
     */
    public FetchResult<List<TopicConsumer>> fetchTopicConsumers(ClusterContext cluster, String topic) {
        // Every group of the cluster is listed and then filtered here; when no group matches, the
        // result is an empty list.
        return FetchResult.lazy("Consumers of topic " + topic, () -> clients.forCluster(cluster).consumers().listGroups().stream()
                .filter(group -> group.getOffsets().stream().anyMatch(o -> o.getTopic().equals(topic)))
                .map(group -> TopicConsumer.of(topic, group))
                .toList());
    }

    /**
     * The group as a consumer of the topic, or null when it no longer is one.
     */
    public FetchResult<TopicConsumer> fetchTopicConsumer(ClusterContext cluster, String topic, String groupId) {
        return FetchResult.lazy("Consumer " + groupId + " of topic " + topic, () -> {
            ConsumerGroup group = clients.forCluster(cluster).consumers().describeGroup(groupId);
            // A missing group and a group with no offsets on this topic both give null.
            return group == null || group.getOffsets().stream().noneMatch(o -> o.getTopic().equals(topic))
                    ? null : TopicConsumer.of(topic, group);
        });
    }
}
