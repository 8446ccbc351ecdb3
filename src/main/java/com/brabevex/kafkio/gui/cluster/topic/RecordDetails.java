/*
 * Gives a display-ready view of one consumed record. It caches that view per record object and
 * computes each text or detected content type only when first asked. Instances are shared through
 * a static Guava cache keyed by the record's identity hash code. The cache holds weak references,
 * so cached views can still be garbage collected. A separate static method renders the full
 * multi-line detail text, either deserialized or as hex dumps.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.util.ContentSniffer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.cluster.topic.messages.HexDump;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.google.common.base.Joiner;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import ct.values.ValueText;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("UnstableApiUsage")
public final class RecordDetails {

    // Short-lived cache keyed by the record's identity hash code
    private static final Cache<Integer, WeakReference<RecordDetails>> CACHE = CacheBuilder.newBuilder()
            .maximumSize(100L)
            .expireAfterWrite(2L, TimeUnit.MINUTES)
            .build();
    private final RecordEntry record;
    /**
     * A null field means "not computed yet", so each getter computes its value at most once per
     * instance.
     */
    private ContentSniffer.ContentType valueView = null;
    private ContentSniffer.ContentType keyView = null;
    private String valueText = null;
    private String keyText = null;
    private Instant timestamp = null;

    /**
     * Looks up the cached view by the record's identity hash code and builds one on a miss. If the
     * cached weak reference has already been cleared, a fresh instance is built and stored again.
     * Any ExecutionException from the cache loader is rethrown wrapped in a RuntimeException.
     */
    public static RecordDetails of(RecordEntry record) {
        try {
            int identityHashCode = System.identityHashCode(record);
            WeakReference<RecordDetails> ref = CACHE.get(identityHashCode, () -> {
                return new WeakReference<>(new RecordDetails(record));
            });
            // The cache entry can outlive its referent because the cache only holds it weakly, for
            // at most 100 entries and 2 minutes after write.
            if (ref.get() == null) {
                RecordDetails newValue = new RecordDetails(record);
                CACHE.put(identityHashCode, new WeakReference<>(newValue));
                return newValue;
            } else {
                return (RecordDetails) ref.get();
            }
        } catch (ExecutionException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The value text and timestamp are computed eagerly here, so later reads of them do no work.
     * The message timestamp must be non-null or toInstant() fails.
     */
    private RecordDetails(RecordEntry record) {
        this.record = record;
        this.valueText();
        if (this.timestamp == null) {
            this.timestamp = this.record.getMessage().getTimestamp().toInstant();
        }

        Instant time = this.timestamp;
    }

    /**
     * Detection runs on the bytes of the deserialized content text, not on the raw value bytes.
     */
    public final ContentSniffer.ContentType valueView() {
        if (this.valueView == null) {
            this.valueView = ContentSniffer.detectType(TextUtils.toBytes(this.record.getMessage().getContent()));
        }

        return this.valueView;
    }

    public final ContentSniffer.ContentType keyView() {
        if (this.keyView == null) {
            this.keyView = ContentSniffer.detectType(TextUtils.toBytes(this.record.getMessage().getKey()));
        }

        return this.keyView;
    }

    /**
     * Null content skips summarizing and goes straight to ValueText.display. Other content is
     * summarized with a limit of 200 before display, so long values are shown shortened.
     */
    public final String valueText() {
        if (this.valueText == null) {
            String value = this.record.getMessage().getContent();
            if (value != null) {
                value = TextUtils.summarize(value, 200);
            }

            this.valueText = ValueText.display(value);
        }

        return this.valueText;
    }

    /**
     * Works the same way as valueText, but on the message key.
     */
    public final String keyText() {
        if (this.keyText == null) {
            String value = this.record.getMessage().getKey();
            if (value != null) {
                value = TextUtils.summarize(value, 200);
            }

            this.keyText = ValueText.display(value);
        }

        return this.keyText;
    }

    /**
     * Builds the full detail text: partition, offset, timestamp type and value, schema type and
     * ID, sizes, headers, key and value. Each header becomes "name  =  " plus its displayed value,
     * and the headers are joined by ",\n". No headers or a null map gives "<no headers>".
     */
    public static String toDisplayString(RecordEntry record, boolean showRaw) {
        String headersStr = "<no headers>";
        Map<String, String> headers = record.getMessage().getHeaders();
        String valueStr;
        if (headers != null && !headers.isEmpty()) {
            List<String> headerList = headers.entrySet().stream().map((entry) -> {
                String key = (String) entry.getKey();
                return key + "  =  " + ValueText.display(entry.getValue());
            }).toList();
            headersStr = Joiner.on(",\n").join(headerList);
        }

        // In raw mode, the key and value are shown as hex dumps of their bytes and their labels
        // get the " (pre-deserialization)" suffix.
        String prefixStr = showRaw ? " (pre-deserialization)" : "";
        String contentStr;
        if (showRaw) {
            contentStr = ValueText.display(HexDump.toHexDump(record.getMessage().getKeyBytes()));
            valueStr = ValueText.display(HexDump.toHexDump(record.getMessage().getValueBytes()));
        } else {
            contentStr = ValueText.display(record.getMessage().getKey());
            valueStr = ValueText.display(record.getMessage().getContent());
        }

        // A missing "type" or "schemaId" entry prints as "none". Both deserialize-property maps
        // must be non-null.
        String keyTypeStr = Objects.toString(record.getMessage().getKeyDeserializeProperties().get("type"), "none");
        String keyIdStr = Objects.toString(record.getMessage().getKeyDeserializeProperties().get("schemaId"), "none");
        String valueTypeStr = Objects.toString(record.getMessage().getValueDeserializeProperties().get("type"), "none");
        String valueIdStr = Objects.toString(record.getMessage().getValueDeserializeProperties().get("schemaId"), "none");
        return "Partition: " + record.getMessage().getPartition() + "\nOffset: " + record.getMessage().getOffset() + "\nTimestamp: " + record.getMessage().getTimestampType() + " " + record.getMessage().getTimestamp() + "\nKey schema type: " + keyTypeStr + "\nKey schema ID: " + keyIdStr + "\nValue schema type: " + valueTypeStr + "\nValue schema ID: " + valueIdStr + "\nKey size: " + record.getMessage().getKeySize() + "\nValue size: " + record.getMessage().getValueSize() + "\n\nHeaders: " + "\n" + headersStr + "\n\nKey" + prefixStr + ": " + "\n" + contentStr + "\n\nValue" + prefixStr + ": " + "\n" + valueStr + "\n";
    }
}
