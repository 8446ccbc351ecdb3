/*
 * Reads a topic page by page and can then follow it live. For each page, fetch resolves the chosen
 * partitions and fixes end offsets when a new search starts. It takes its start offsets from the
 * settings or from the seek position, then polls until each partition reaches its end, the page
 * fills, the caller stops or the topic goes idle. It returns the records with the position where
 * the next page would continue. The resume map records where each partition stopped, so follow and
 * poll carry on from there; the Kafka consumer is made on first use and kept until close.
 */
package com.brabevex.kafkio.logic.kafka.client;

import com.brabevex.kafkio.logic.kafka.pt.model.EventPage;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.events.EventBatch;
import ct.kafka.AdminClientProvider;
import ct.serde.Serdes;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndTimestamp;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

/**
 * One consumer session on a topic (assign and seek, no consumer group). Its settings say which
 * partitions to read, where to start and how many records a page holds; {@link #seek} sets where
 * the next fetch starts: null for the start the settings give, or a page's position.
 */
@Slf4j
public class ConsumerClient implements AutoCloseable {

    /**
     * Where a search starts in each partition.
     */
    public enum StartMode {
        EARLIEST, LATEST, OFFSET, TIME
    }

    /**
     * Each poll waits at most this long, so the stop, idle and page-size checks in fetch run at
     * least this often.
     */
    private static final Duration POLL = Duration.ofMillis(200);
    /** A fetch ends when no record came for this long although the end was not reached. */
    private static final long IDLE_MILLIS = 5000;

    private final ClusterContext cluster;
    @Getter
    private final String topic;
    private final Serdes serdes;

    /** Partitions to read; empty for all. */
    @Setter
    private volatile List<Integer> partitions = List.of();
    /**
     * With no seek position, LATEST makes fetch return the last records before the end instead of
     * a page that can be continued.
     */
    @Setter
    private volatile StartMode startMode = StartMode.LATEST;
    /** The offset every chosen partition starts at, for {@link StartMode#OFFSET}. */
    @Setter
    private volatile long startOffset;
    /** Time range in epoch milliseconds for {@link StartMode#TIME}; a null end is open. */
    @Setter
    private volatile Long fromTime;
    @Setter
    private volatile Long toTime;
    /** Records in one page. */
    @Setter
    private volatile int limit = 100;

    /**
     * Created by consumer() on first use and nulled by close, so a closed client makes a new
     * consumer when used again.
     */
    private KafkaConsumer<byte[], byte[]> consumer;
    /**
     * The seek position: null for a new search, otherwise the offset per partition where a page
     * continues.
     */
    private Map<TopicPartition, Long> position;
    /**
     * Captured when a search starts and reused for its later pages, so records written after the
     * search began never appear in them.
     */
    private Map<TopicPartition, Long> endOffsets;
    /**
     * Per partition, the offset after the last record read, or the end offset where nothing was
     * left; follow seeks there.
     */
    private final Map<TopicPartition, Long> resume = new HashMap<>();

    public ConsumerClient(ClusterContext cluster, String topic, Serdes serdes) {
        this.cluster = cluster;
        this.topic = topic;
        this.serdes = serdes;
    }

    /**
     * Where the next fetch starts; null starts a new search as the settings say.
     */
    public synchronized void seek(Map<TopicPartition, Long> position) {
        this.position = position;
    }

    private KafkaConsumer<byte[], byte[]> consumer() {
        if (consumer == null) {
            Properties props = AdminClientProvider.clientProperties(cluster.getClusterProperties());
            // Keys and values stay raw bytes here; toEntry decodes them with the serdes.
            props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class.getName());
            props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class.getName());
            // Partitions are assigned, not subscribed through a group, so offsets are never
            // committed.
            props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
            props.put(ConsumerConfig.CLIENT_ID_CONFIG, "kafkio-messages-" + topic);
            consumer = new KafkaConsumer<>(props);
        }
        return consumer;
    }

    private List<TopicPartition> chosenPartitions() {
        // The volatile list is read once, so the filter works on one list even if the setter runs
        // meanwhile.
        List<Integer> chosen = partitions;
        // Sorted by partition number, so start offsets and pages keep a fixed partition order.
        return consumer().partitionsFor(topic).stream()
                .map(p -> new TopicPartition(topic, p.partition()))
                .filter(tp -> chosen.isEmpty() || chosen.contains(tp.partition()))
                .sorted(Comparator.comparingInt(TopicPartition::partition))
                .toList();
    }

    /**
     * Reads one page: from the seek position up to the end offsets the search started with (and,
     * for a time range, up to its end), at most {@link #limit} records. For {@link
     * StartMode#LATEST} the page is the last records before the end, and there is no next page.
     */
    public synchronized EventBatch fetch(BooleanSupplier stopped) {
        KafkaConsumer<byte[], byte[]> c = consumer();
        List<TopicPartition> tps = chosenPartitions();
        Map<TopicPartition, Long> start;
        // Decided before anything changes: only a new search in LATEST mode reads back from the
        // end and trims afterwards.
        boolean latest = position == null && startMode == StartMode.LATEST;
        if (position == null || endOffsets == null) {
            endOffsets = new HashMap<>(c.endOffsets(tps));
        }
        if (position == null) {
            // startOffsets reads endOffsets, so it must run after the refresh above.
            start = startOffsets(c, tps);
        } else {
            start = new LinkedHashMap<>(position);
        }
        // resume starts at every partition's end and is lowered to its start where one is known,
        // so a partition with nothing to read resumes at its end.
        resume.clear();
        resume.putAll(endOffsets);
        Map<TopicPartition, Long> next = new LinkedHashMap<>();
        start.forEach((tp, offset) -> {
            resume.put(tp, offset);
            // Only partitions with records before their end take part; a start of 1000 with end
            // 1000 is dropped. A missing end counts as 0.
            if (offset < endOffsets.getOrDefault(tp, 0L)) {
                next.put(tp, offset);
            }
        });
        List<RecordEntry> records = new ArrayList<>();
        if (next.isEmpty()) {
            // Unassigns every partition and returns an empty batch with no next page.
            c.assign(List.of());
            return new EventBatch(records, null);
        }
        c.assign(next.keySet());
        // finish pauses partitions; resuming all lets partitions paused on an earlier page be read
        // again.
        c.resume(c.paused());
        next.forEach(c::seek);
        // open holds the partitions still being read; next holds where each unfinished partition
        // would continue. Both lose a partition when it finishes.
        Map<TopicPartition, Long> open = new HashMap<>(next);
        long lastRecord = System.currentTimeMillis();
        // In LATEST mode every partition starts up to limit records before its end and all of them
        // are read, so 3 partitions with limit 100 can give 300 records before trimming.
        int max = latest ? Integer.MAX_VALUE : limit;
        try {
            while (!open.isEmpty() && records.size() < max && !stopped.getAsBoolean()
                    && System.currentTimeMillis() - lastRecord < IDLE_MILLIS) {
                for (ConsumerRecord<byte[], byte[]> r : c.poll(POLL)) {
                    TopicPartition tp = new TopicPartition(r.topic(), r.partition());
                    // Records of finished partitions, and records beyond a full page, are dropped;
                    // their offsets are not stored in next, so the next page reads them again.
                    if (!open.containsKey(tp) || records.size() >= max) {
                        continue;
                    }
                    lastRecord = System.currentTimeMillis();
                    // A record at or past the search's end, or in TIME mode one later than toTime,
                    // closes its partition without being kept.
                    if (r.offset() >= endOffsets.get(tp) || (startMode == StartMode.TIME && toTime != null && r.timestamp() > toTime)) {
                        finish(tp, open, next, c);
                        continue;
                    }
                    records.add(toEntry(r));
                    // next and resume both move past the kept record; offset 41 makes both 42.
                    next.put(tp, r.offset() + 1);
                    resume.put(tp, r.offset() + 1);
                    // Closing right after the last record before the end avoids waiting for the
                    // idle timeout; with end 50, a record at 49 finishes the partition.
                    if (r.offset() + 1 >= endOffsets.get(tp)) {
                        finish(tp, open, next, c);
                    }
                }
                if (records.size() < max) {
                    // the end may lie past the last record (transaction markers, compacted away)
                    for (TopicPartition tp : List.copyOf(open.keySet())) {
                        // position is the offset the consumer would fetch next; reaching the end
                        // with no record means the partition has nothing left.
                        if (c.position(tp) >= endOffsets.get(tp)) {
                            finish(tp, open, next, c);
                        }
                    }
                }
            }
        } catch (InterruptException e) {
            // Thread.interrupted clears the interrupt flag so later consumer calls are not cut
            // short at once; the records read so far are still returned.
            Thread.interrupted();
            log.info("Fetch from {} interrupted", topic);
        }
        if (latest) {
            // Entries are sorted by their sort key and the last limit are kept; 300 records with
            // limit 100 keep the final 100.
            records.sort(Comparator.comparingLong(RecordEntry::getSortKey));
            if (records.size() > limit) {
                records = new ArrayList<>(records.subList(records.size() - limit, records.size()));
            }
            // No next page, so a later fetch needs a null seek position and starts a new search.
            return new EventBatch(records, null);
        }
        // next is empty once every partition has finished, which gives no next page.
        return new EventBatch(records, next.isEmpty() ? null : new EventPage(next));
    }

    private static void finish(TopicPartition tp, Map<TopicPartition, Long> open, Map<TopicPartition, Long> next,
                              KafkaConsumer<byte[], byte[]> c) {
        open.remove(tp);
        next.remove(tp);
        // A paused partition returns no more records from poll while the others are still read.
        c.pause(List.of(tp));
    }

    private Map<TopicPartition, Long> startOffsets(KafkaConsumer<byte[], byte[]> c, List<TopicPartition> tps) {
        Map<TopicPartition, Long> begin = c.beginningOffsets(tps);
        Map<TopicPartition, Long> start = new LinkedHashMap<>();
        switch (startMode) {
            case EARLIEST -> start.putAll(begin);
            // Example: begin 0, end 1000, limit 100 gives 900; end 30 gives max(0, -70) = 0.
            case LATEST -> tps.forEach(tp -> start.put(tp, Math.max(begin.get(tp), endOffsets.get(tp) - limit)));
            // startOffset is clamped into [begin, end]; 5000 with end 1000 gives 1000, leaving
            // nothing to read.
            case OFFSET -> tps.forEach(tp -> start.put(tp, Math.min(Math.max(startOffset, begin.get(tp)), endOffsets.get(tp))));
            case TIME -> {
                Map<TopicPartition, Long> query = new HashMap<>();
                // A null fromTime searches from time 0, which finds each partition's first record.
                tps.forEach(tp -> query.put(tp, fromTime == null ? 0L : fromTime));
                Map<TopicPartition, OffsetAndTimestamp> found = c.offsetsForTimes(query);
                tps.forEach(tp -> {
                    OffsetAndTimestamp o = found.get(tp);
                    // offsetsForTimes gives null where no record lies at or after the time; such a
                    // partition starts at its end and is skipped.
                    start.put(tp, o == null ? endOffsets.get(tp) : o.offset());
                });
            }
        }
        return start;
    }

    /**
     * Goes on from where the last fetch stopped in every chosen partition, with no end, for live
     * streaming; {@link #poll} then gives the records as they come.
     */
    public synchronized void follow() {
        KafkaConsumer<byte[], byte[]> c = consumer();
        Collection<TopicPartition> tps = chosenPartitions();
        // Current ends are used only for partitions with no resume entry.
        Map<TopicPartition, Long> ends = c.endOffsets(tps);
        c.assign(tps);
        // Partitions paused by finish would otherwise return nothing while following.
        c.resume(c.paused());
        tps.forEach(tp -> c.seek(tp, resume.getOrDefault(tp, ends.get(tp))));
    }

    /**
     * The records one poll gives while following; none when interrupted.
     */
    public synchronized List<RecordEntry> poll(Duration timeout) {
        List<RecordEntry> records = new ArrayList<>();
        try {
            for (ConsumerRecord<byte[], byte[]> r : consumer().poll(timeout)) {
                records.add(toEntry(r));
                // Keeps resume in step, so a later follow continues after the last record handed
                // out.
                resume.put(new TopicPartition(r.topic(), r.partition()), r.offset() + 1);
            }
        } catch (InterruptException e) {
            // Clears the interrupt flag and returns what was read; the caller decides whether to
            // stop.
            Thread.interrupted();
        }
        return records;
    }

    @SuppressWarnings("deprecation")
    private RecordEntry toEntry(ConsumerRecord<byte[], byte[]> r) {
        // The cluster's default serdes are read for every record.
        String keySerde = cluster.getClusterProperties().getDefaultKeySerde();
        String valueSerde = cluster.getClusterProperties().getDefaultValueSerde();
        TopicMessageDTO m = new TopicMessageDTO();
        m.setPartition(r.partition());
        m.setOffset(r.offset());
        // Record timestamps are epoch milliseconds, turned into UTC date-times.
        m.setTimestamp(OffsetDateTime.ofInstant(Instant.ofEpochMilli(r.timestamp()), ZoneOffset.UTC));
        m.setTimestampType(TopicMessageDTO.TimestampType.fromValue(r.timestampType().name()));
        m.setKeyBytes(r.key());
        m.setValueBytes(r.value());
        Serdes.Deserialized key = serdes.read(cluster, keySerde, r.topic(), r.key());
        Serdes.Deserialized value = serdes.read(cluster, valueSerde, r.topic(), r.value());
        m.setKey(key.text());
        m.content(value.text());
        m.setKeySerde(key.serde());
        m.setValueSerde(value.serde());
        m.getKeyDeserializeProperties().putAll(key.properties());
        m.getValueDeserializeProperties().putAll(value.properties());
        // Kafka reports -1 as the size of a null key or value; it is clamped to 0.
        m.setKeySize((long) Math.max(0, r.serializedKeySize()));
        m.setValueSize((long) Math.max(0, r.serializedValueSize()));
        Map<String, String> headers = new LinkedHashMap<>();
        for (Header h : r.headers()) {
            // Header values are read as UTF-8 text and a null value stays null; a repeated header
            // key keeps its last value.
            headers.put(h.key(), h.value() == null ? null : new String(h.value(), StandardCharsets.UTF_8));
        }
        m.setHeaders(headers);
        return new RecordEntry(m);
    }

    @Override
    public synchronized void close() {
        if (consumer != null) {
            // Waits up to 2 seconds for the consumer to close; nulling it lets a later call build
            // a new one.
            consumer.close(Duration.ofSeconds(2));
            consumer = null;
        }
    }
}
