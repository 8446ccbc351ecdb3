/*
 * Runs a topic dump in the background. It polls the first batch of records, recreates the output
 * file and writes an optional header row. It then writes one separator-joined line per record,
 * following page positions until the poller reports no next page. eventCount is the running number
 * of written rows; it is both the task's result and the count the cancellation status reports.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.dump;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.EventPage;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;
import ct.events.EventBatch;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DumpTask extends BackgroundTask<Long> {

    private final AppContext app;

    private final ClusterContext clusterContext;

    private final String separator;

    private final DumpSettings topic;

    private final boolean includeHeader;

    private final boolean escapeValues;

    private final DumpColumnSelection columns;

    private final ConsumerClient client;

    private final Path path;

    /**
     * Incremented after each row's text is written, before its line break.
     */
    private long eventCount = 0;


    public DumpTask(final AppContext app,
                    final ClusterContext clusterContext,
                    final String separator,
                    final DumpSettings topic,
                    final boolean includeHeader,
                    final boolean escapeValues,
                    final DumpColumnSelection columns,
                    final ConsumerClient client,
                    final Path path) {
        super();

        this.app = app;

        this.clusterContext = clusterContext;

        this.separator = separator;

        this.topic = topic;

        this.includeHeader = includeHeader;

        this.escapeValues = escapeValues;

        this.columns = columns;

        this.client = client;

        this.path = path;

        // On cancellation the status reports how many rows were written, and progress is set to
        // that count out of itself, so the bar shows full.
        cancelledProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, cancelled) -> {
            if (cancelled) {
                setStatus("Cancelled; events saved: " + TextUtils.formatNumber(eventCount));
                setProgress(eventCount, eventCount);
            }
        });
    }


    private Long dump() throws Exception {

        captionProperty().set("Dump to " + path.getFileName().toString());

        log.info("Starting topic dump: {}", topic.topicName());

        {
            // The consumer is sought with a null position before the first fetch; later pages seek
            // to the position each page carries.
            client.seek(null);
        }

        setStatus("Polling events...");

        // The first batch is fetched before the file is touched, so a failing poll leaves an
        // existing file at the path in place.
        EventBatch events = app.messagePoller()
                .fetch(this, client, clusterContext, topic).getValue();

        // The file is opened with APPEND, so an old file must be deleted first, or the new rows
        // would follow its old contents.
        if (Files.exists(path) && Files.isRegularFile(path))
            Files.deleteIfExists(path);
        if (path.getParent() == null)
            throw new IllegalArgumentException("Invalid path: " + path);
        Files.createDirectories(path.getParent());

        try (BufferedWriter stream = Files.newBufferedWriter(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {

            long lastFlush = System.currentTimeMillis();

            if (includeHeader) {
                final StringBuilder str = new StringBuilder();
                final AtomicBoolean first = new AtomicBoolean(true);

                columns.getColumns().forEach(column -> {
                    // The header uses each column's label with the same separator and escaping as
                    // the data rows, so labels line up with fields.
                    appendValue(str, column.getValue(), first.get());
                    first.set(false);
                });

                stream.write(str.toString());
                stream.newLine();
            }

            writeBatch(events, stream);

            if (events.nextPage() != null) {
                EventPage pg = events.nextPage();

                // Each pass seeks to the page position, fetches one slice, keeps that slice's next
                // page and writes its records; a null next page ends the loop once the last slice
                // is written.
                while (pg != null) {

                    client.seek(pg.position());

                    final FetchResult<EventBatch> nextSlice;
                    pg = (nextSlice = app.messagePoller()
                            .fetch(this, client, clusterContext, topic)).getValue().nextPage();

                    writeBatch(nextSlice.getValue(), stream);

                    final long now;
                    // Example: with lastFlush at 10000 ms, a slice finished at 14999 skips the
                    // flush, and one finished at 15000 flushes and moves lastFlush to 15000.
                    if ((now = System.currentTimeMillis()) - lastFlush >= 5000) {
                        setStatus("Flushing to disk...");
                        stream.flush();
                        lastFlush = now;
                    }
                }
            }

            setStatus("Completed, total events saved: " + TextUtils.formatNumber(eventCount));
            stream.flush();

        }
        return eventCount;
    }

    private void writeBatch(final EventBatch eventBatch, final BufferedWriter stream) throws IOException {
        // Each row is built in memory and written in one call, with columns in the selection's
        // list order.
        for (final RecordEntry entry : eventBatch.records()) {
            final StringBuilder str = new StringBuilder();
            final TopicMessageDTO msg = entry.message();
            final AtomicBoolean first = new AtomicBoolean(true);

            columns.getColumns().forEach(column -> {
                appendValue(str, column.extract(msg), first.get());
                first.set(false);
            });

            stream.write(str.toString());
            ++eventCount;
            stream.newLine();
        }
    }


    private void appendValue(
            final StringBuilder str,
            final String v,
            final boolean first) {
        String value = v;
        if (escapeValues) {
            value = TextUtils.removeLineBreaks(value);
        }
        // The separator goes before every value but the first, so a row of n columns has n-1
        // separators and none at either end.
        if (!first) {
            str.append(separator);
        }
        str.append(value);
    }


    @Override
    public final Long call() throws Exception {
        return dump();
    }

}
