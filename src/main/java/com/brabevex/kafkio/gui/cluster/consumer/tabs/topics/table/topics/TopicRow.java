/*
 * Accumulates one topic's lag and partition offsets for one consumer group, filled in one offset
 * at a time.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics;

import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;

import java.util.ArrayList;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public final class TopicRow {

    private final String groupId;

    private final String topic;

    private Long lag = null;

    private ArrayList<PartitionOffset> partitions;

    public final void addLag(final Long lag) {
        // Null lags are skipped, so lag stays null only if no partition supplied one; lags of 5,
        // null and 3 give 8.
        if (lag != null) {
            if (this.lag == null) {
                this.lag = lag;
            }
            else {
                this.lag += lag;
            }
        }
    }

    public final void addPartition(final PartitionOffset partition) {
        // The list is created on first use, so it is null until a partition is added.
        if (this.partitions == null) {
            this.partitions = new ArrayList<>();
        }
        this.partitions.add(partition);
    }
}
