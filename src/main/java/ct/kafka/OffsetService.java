/*
 * Builds lazy KafkaCalls that set a consumer group's committed offsets on one topic, either to
 * given values or to positions looked up with an OffsetSpec. reset resolves the partitions and
 * asks ConsumerAdmin for the offset matching the spec in each. It then replaces unmatched
 * timestamp results with end offsets and hands the map to alter, which commits it in one request.
 * Kafka rejects the change while the group has active members, and that error becomes an
 * IllegalStateException.
 */
package ct.kafka;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.UnknownMemberIdException;

/**
 * Moves a consumer group's committed offsets of one topic. A null partition list means all the
 * topic's partitions. The group must be inactive.
 */
public class OffsetService {

    private final AdminClientProvider clients;

    public OffsetService(AdminClientProvider clients) {
        this.clients = clients;
    }

    public KafkaCall<Boolean> resetToOffsets(ClusterContext cluster, String group, String topic, Map<Integer, Long> offsets) {
        return new KafkaCall<>("reset offsets of " + group, () -> {
            Map<TopicPartition, Long> target = new HashMap<>();
            // Keys are partition numbers of the one topic, and each becomes a TopicPartition.
            offsets.forEach((partition, offset) -> target.put(new TopicPartition(topic, partition), offset));
            return alter(cluster, group, target);
        });
    }

    public KafkaCall<Boolean> resetToLatest(ClusterContext cluster, String group, String topic, List<Integer> partitions) {
        return reset(cluster, group, topic, partitions, OffsetSpec.latest());
    }

    public KafkaCall<Boolean> resetToEarliest(ClusterContext cluster, String group, String topic, List<Integer> partitions) {
        return reset(cluster, group, topic, partitions, OffsetSpec.earliest());
    }

    /**
     * To the first offset at or after the time; where no record is that recent, to the end.
     */
    public KafkaCall<Boolean> resetToTimestamp(ClusterContext cluster, String group, String topic, List<Integer> partitions, long epochMillis) {
        return reset(cluster, group, topic, partitions, OffsetSpec.forTimestamp(epochMillis));
    }

    private KafkaCall<Boolean> reset(ClusterContext cluster, String group, String topic, List<Integer> partitions, OffsetSpec spec) {
        return new KafkaCall<>("reset offsets of " + group, () -> {
            Admin admin = clients.forCluster(cluster).admin();
            // A null list is expanded to every partition from the topic's description, while an
            // explicit list is used as given.
            Collection<TopicPartition> topicPartitions = partitions == null
                    ? KafkaFutures.await(admin.describeTopics(List.of(topic)).allTopicNames()).get(topic).partitions().stream()
                            .map(p -> new TopicPartition(topic, p.partition())).toList()
                    : partitions.stream().map(p -> new TopicPartition(topic, p)).toList();
            ConsumerAdmin consumers = new ConsumerAdmin(admin);
            // Copied into a HashMap because offsets can return an immutable Map.of(), and putAll
            // below changes the map.
            Map<TopicPartition, Long> target = new HashMap<>(consumers.offsets(topicPartitions, spec));
            // a time after the last record gives -1: such partitions go to their end
            List<TopicPartition> unmatched = target.entrySet().stream().filter(e -> e.getValue() < 0).map(Map.Entry::getKey).toList();
            // putAll overwrites each negative entry with that partition's end offset, so a
            // partition ending at 500 moves to 500.
            target.putAll(consumers.endOffsets(unmatched));
            return alter(cluster, group, target);
        });
    }

    private boolean alter(ClusterContext cluster, String group, Map<TopicPartition, Long> target) throws Exception {
        Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<>();
        // Offsets are committed without metadata.
        target.forEach((tp, offset) -> offsets.put(tp, new OffsetAndMetadata(offset)));
        try {
            KafkaFutures.await(clients.forCluster(cluster).admin().alterConsumerGroupOffsets(group, offsets).all());
        } catch (UnknownMemberIdException e) {
            throw new IllegalStateException("Consumer group " + group + " is active; stop its consumers before changing its offsets.", e);
        }
        // True whenever no exception was thrown.
        return true;
    }
}
