/*
 * Static helpers that sum message counts over partitions.
 */
package ct.stats;

import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;

import java.util.Collection;

/**
 * Number of messages in partitions: the sum of last minus first offset; a partition without
 * offsets counts none.
 */
public final class MessageCounter {

    private MessageCounter() {
    }

    public static long count(Collection<PartitionModel> partitions) {
        long total = 0;
        for (PartitionModel p : partitions) {
            if (p != null && p.getFirstOffset() != null && p.getLastOffset() != null) {
                // First offset 100 and last offset 250 count 150. A last offset below the first
                // counts 0 instead of lowering the total. Null partitions and missing offsets are
                // skipped.
                total += Math.max(0, p.getLastOffset() - p.getFirstOffset());
            }
        }
        return total;
    }

    public static long countMessages(Collection<PartitionModel> partitions) {
        // Gives the same result as count.
        return count(partitions);
    }
}
