/*
 * Reads and changes one cluster's consumer groups through a given Admin client, turning Kafka's
 * descriptions into ConsumerGroup objects that carry, for each partition, the committed offset,
 * the log end offset and the lag. listGroups batches its work into one listing, one describe for
 * all ids, one offsets request for all groups and one end-offset request for the union of their
 * partitions, then builds each group with toGroup. describeGroup does the same for a single group.
 * deleteGroup and deleteOffsets turn Kafka's errors into clearer results. Every call waits on
 * admin futures through KafkaFutures, so failures surface as their real cause.
 */
package ct.kafka;

import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.ConsumerGroupDescription;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.apache.kafka.clients.admin.ListConsumerGroupOffsetsSpec;
import org.apache.kafka.clients.admin.ListOffsetsResult;
import org.apache.kafka.clients.admin.MemberDescription;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.GroupIdNotFoundException;
import org.apache.kafka.common.errors.GroupNotEmptyException;

/**
 * The consumer groups of one cluster, read and changed through its admin client. Each call blocks;
 * run it off the FX thread.
 */
public class ConsumerAdmin {

    /**
     * Never closed by this class.
     */
    private final Admin admin;

    public ConsumerAdmin(Admin admin) {
        this.admin = admin;
    }

    /**
     * All consumer groups, by id, with their members and where they stand in each partition.
     */
    public List<ConsumerGroup> listGroups() throws Exception {
        Collection<ConsumerGroupListing> listings = KafkaFutures.await(admin.listConsumerGroups().all());
        // Sorted so the returned groups come in id order.
        List<String> ids = listings.stream().map(ConsumerGroupListing::groupId).sorted().toList();
        // Stops before sending describe and offset requests that name no group.
        if (ids.isEmpty()) {
            return List.of();
        }
        Map<String, ConsumerGroupDescription> descriptions = KafkaFutures.await(admin.describeConsumerGroups(ids).all());
        Map<String, ListConsumerGroupOffsetsSpec> specs = new HashMap<>();
        // A default spec per id asks for the committed offsets of all of that group's partitions.
        ids.forEach(id -> specs.put(id, new ListConsumerGroupOffsetsSpec()));
        Map<String, Map<TopicPartition, OffsetAndMetadata>> committed = KafkaFutures.await(admin.listConsumerGroupOffsets(specs).all());
        // End offsets for every partition any group committed to, fetched in one request instead
        // of once per group.
        Map<TopicPartition, Long> ends = endOffsets(committed.values().stream()
                .flatMap(offsets -> offsets.keySet().stream())
                .collect(Collectors.toSet()));
        List<ConsumerGroup> groups = new ArrayList<>();
        for (String id : ids) {
            groups.add(toGroup(descriptions.get(id), committed.get(id), ends));
        }
        return groups;
    }

    /**
     * The group as it is now, or null when it no longer exists.
     */
    public ConsumerGroup describeGroup(String groupId) throws Exception {
        ConsumerGroupDescription description;
        try {
            description = KafkaFutures.await(admin.describeConsumerGroups(List.of(groupId)).all()).get(groupId);
        } catch (GroupIdNotFoundException e) {
            return null;
        }
        Map<TopicPartition, OffsetAndMetadata> offsets = committedOffsets(groupId);
        // A DEAD group with no committed offsets is treated as gone, while a DEAD group that still
        // holds offsets is returned so they stay visible.
        if (description == null || ConsumerGroup.State.of(description.state()) == ConsumerGroup.State.DEAD && offsets.isEmpty()) {
            return null;
        }
        return toGroup(description, offsets, endOffsets(offsets.keySet()));
    }

    /**
     * Deletes the group; it must have no active members.
     */
    public void deleteGroup(String groupId) throws Exception {
        try {
            KafkaFutures.await(admin.deleteConsumerGroups(List.of(groupId)).all());
        } catch (GroupNotEmptyException e) {
            // Kafka refuses to delete a group that has members; this becomes an
            // IllegalStateException with advice.
            throw new IllegalStateException("Consumer group " + groupId + " still has active members; stop its consumers first.", e);
        }
    }

    /**
     * Deletes the group's committed offsets of the topic.
     */
    public void deleteOffsets(String groupId, String topic) throws Exception {
        // Only partitions of the topic that the group has committed to are deleted, and when there
        // are none no request is sent.
        Set<TopicPartition> partitions = committedOffsets(groupId).keySet().stream()
                .filter(tp -> tp.topic().equals(topic))
                .collect(Collectors.toSet());
        if (!partitions.isEmpty()) {
            KafkaFutures.await(admin.deleteConsumerGroupOffsets(groupId, partitions).all());
        }
    }

    private Map<TopicPartition, OffsetAndMetadata> committedOffsets(String groupId) throws Exception {
        return KafkaFutures.await(admin.listConsumerGroupOffsets(groupId).partitionsToOffsetAndMetadata());
    }

    private static ConsumerGroup toGroup(ConsumerGroupDescription description, Map<TopicPartition, OffsetAndMetadata> committed,
            Map<TopicPartition, Long> ends) {
        List<PartitionOffset> offsets = committed.entrySet().stream()
                .filter(e -> e.getValue() != null)
                .map(e -> {
                    long current = e.getValue().offset();
                    Long end = ends.get(e.getKey());
                    return new PartitionOffset(e.getKey().topic(), e.getKey().partition(), current, end,
                            end == null ? null : Math.max(0, end - current));
                })
                .sorted(Comparator.comparing(PartitionOffset::getTopic).thenComparing(PartitionOffset::getPartition))
                .toList();
        Node node = description.coordinator();
        // A missing coordinator, or Kafka's empty placeholder node, becomes null.
        ConsumerGroup.Coordinator coordinator = node == null || node.isEmpty() ? null
                : new ConsumerGroup.Coordinator(node.id(), node.host(), node.port());
        List<ConsumerGroup.Member> members = description.members().stream()
                .map(ConsumerAdmin::toMember)
                .toList();
        return new ConsumerGroup(description.groupId(), ConsumerGroup.State.of(description.state()), coordinator, members, offsets);
    }

    private static ConsumerGroup.Member toMember(MemberDescription member) {
        // The member's topics, each once and sorted, taken from the partitions assigned to it.
        List<String> topics = member.assignment().topicPartitions().stream()
                .map(TopicPartition::topic).distinct().sorted().toList();
        return new ConsumerGroup.Member(member.consumerId(), member.clientId(), member.host(), topics);
    }

    /**
     * The log end offsets of the partitions; partitions whose end cannot be read are left out.
     */
    Map<TopicPartition, Long> endOffsets(Collection<TopicPartition> partitions) throws Exception {
        return offsets(partitions, OffsetSpec.latest());
    }

    Map<TopicPartition, Long> offsets(Collection<TopicPartition> partitions, OffsetSpec spec) throws Exception {
        // An empty collection returns at once without a request.
        if (partitions.isEmpty()) {
            return Map.of();
        }
        Map<TopicPartition, OffsetSpec> request = new HashMap<>();
        partitions.forEach(tp -> request.put(tp, spec));
        Map<TopicPartition, ListOffsetsResult.ListOffsetsResultInfo> result = KafkaFutures.await(admin.listOffsets(request).all());
        Map<TopicPartition, Long> offsets = new HashMap<>();
        // Only the offset is kept, and for a timestamp spec it can be -1 when no record is that
        // recent.
        result.forEach((tp, info) -> offsets.put(tp, info.offset()));
        return offsets;
    }
}
