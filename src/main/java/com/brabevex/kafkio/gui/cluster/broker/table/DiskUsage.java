/*
 * Value held by the disk-usage column: the log-dir size and segment count, ordered for sorting by
 * size alone.
 */
package com.brabevex.kafkio.gui.cluster.broker.table;

import java.util.Comparator;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public final class DiskUsage implements Comparable {
    private final Long segmentSize;
    private final Integer segmentCount;

    /**
     * The segment count plays no part: two entries of 1024 bytes compare as equal whatever their
     * counts, and 512 sorts before 1024.
     */
    @Override
    public final int compareTo(Object o) {
        DiskUsage du = (DiskUsage) o;
        // entries without a known size sort first
        return Objects.compare(this.segmentSize, du.segmentSize, Comparator.nullsFirst(Comparator.<Long>naturalOrder()));
    }
}
