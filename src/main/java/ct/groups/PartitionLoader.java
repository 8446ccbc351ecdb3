/*
 * loadSummary derives the member count, topic count and total lag from the group's members and
 * committed offsets. toInfo, toConsumerGroupInfo and load all route through it, and toInfo adds
 * the group id, coordinator and state.
 */
package ct.groups;

import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupSummary;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicConsumer;

import java.util.List;
import java.util.Objects;

/**
 * Turns a loaded consumer group into the figures its table row and tabs show; no calls to Kafka.
 */
public final class PartitionLoader {

    private PartitionLoader() {
    }

    public static ConsumerGroupInfo toInfo(ConsumerGroup group) {
        ConsumerGroupSummary summary = loadSummary(group);
        return new ConsumerGroupInfo(group.getGroupId(), summary.getMemberCount(), summary.getTopicCount(),
                summary.getTotalLag(), group.getCoordinator(), group.getState());
    }

    /**
     * The group's figures: topics are those it committed offsets for, the lag is the sum over its
     * partitions (null when no partition has a known lag).
     */
    public static ConsumerGroupSummary loadSummary(ConsumerGroup group) {
        List<PartitionOffset> offsets = group.getOffsets();
        // Example: offsets for a-0 with lag 5, a-1 with no lag and b-0 with lag 3 give 2 topics
        // and a total lag of 8.
        int topics = (int) offsets.stream().map(PartitionOffset::getTopic).distinct().count();
        List<Long> lags = offsets.stream().map(PartitionOffset::getLag).filter(Objects::nonNull).toList();
        // Returning null when no lag is known keeps an unknown lag apart from a lag of zero; an
        // empty offset list also gives 0 topics.
        Long totalLag = lags.isEmpty() ? null : lags.stream().mapToLong(Long::longValue).sum();
        return new ConsumerGroupSummary(group.getState(), group.getMembers().size(), topics, offsets,
                group.getCoordinator(), totalLag);
    }

    public static ConsumerGroupInfo toConsumerGroupInfo(TopicConsumer consumer) {
        return toInfo(consumer.getGroup());
    }

    public static ConsumerGroupSummary load(ConsumerGroup group) {
        return loadSummary(group);
    }
}
