/*
 * Builds a deferred send that contacts the cluster only when the returned result is executed. Each
 * run makes a fresh placeholder resolver and producer, builds the key and value serializers once,
 * and then sends count records. Placeholders in key, value and header values are resolved for
 * every record. Sends are either awaited one by one or collected and awaited after a flush, and
 * the metadata of the last record is the result. The producer is closed when the run ends, also
 * when it fails.
 */
package com.brabevex.kafkio.logic.kafka.client;

import com.brabevex.common.util.PlaceholderResolver;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.fetch.FetchResult;
import ct.kafka.AdminClientProvider;
import ct.serde.Serdes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.serialization.ByteArraySerializer;

/**
 * Sends messages to a topic. The ${...} placeholders of key, value and header values are resolved
 * anew for every message, so ${counter} counts the messages of one send.
 */
@Slf4j
public class MessageProducer {

    /**
     * Shared by all sends; turns a serializer name and its parameters into a function from text to
     * bytes.
     */
    private final Serdes serdes;

    public MessageProducer(Serdes serdes) {
        this.serdes = serdes;
    }

    /**
     * A send to run with {@code execute()}; its value is the metadata of the last message sent.
     * The serializer parameters name a schema and are for the Schema Registry serializers; their
     * subject's latest schema is fetched once per send.
     *
     * @param partition   null lets the producer choose
     * @param sync        waits for each message's acknowledgement before the next
     * @param count       number of messages
     * @param startOffset first value of ${counter} (0 or less starts at 1)
     */
    public FetchResult<RecordMetadata> prepareSend(ClusterContext cluster, String topic, Integer partition,
                                                   Map<String, String> headers,
                                                   String keySerializer, Map<String, Object> keyParameters, String key,
                                                   String valueSerializer, Map<String, Object> valueParameters, String value,
                                                   boolean sync, Integer count, int startOffset) {
        return FetchResult.lazy("Send to " + topic, () -> {
            // Built inside the run, so executing the result again restarts the counter;
            // startOffset 0 or -3 starts it at 1, and 5 starts it at 5.
            PlaceholderResolver resolver = new PlaceholderResolver(startOffset > 0 ? startOffset : 1);
            Properties props = AdminClientProvider.clientProperties(cluster.getClusterProperties());
            // Records go out as raw bytes made by the serdes writers below.
            props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, ByteArraySerializer.class.getName());
            props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, ByteArraySerializer.class.getName());
            props.put(ProducerConfig.CLIENT_ID_CONFIG, "kafkio-producer");
            // A null, zero or negative count sends one message.
            int n = count == null || count < 1 ? 1 : count;
            Function<String, byte[]> keyWriter = serdes.serializer(cluster, keySerializer, keyParameters, topic);
            Function<String, byte[]> valueWriter = serdes.serializer(cluster, valueSerializer, valueParameters, topic);
            try (KafkaProducer<byte[], byte[]> producer = new KafkaProducer<>(props)) {
                List<Future<RecordMetadata>> sent = new ArrayList<>();
                RecordMetadata last = null;
                for (int i = 0; i < n; i++) {
                    // A null key or value is passed to its writer as null without resolving
                    // placeholders.
                    byte[] k = keyWriter.apply(key == null ? null : resolver.resolve(key));
                    byte[] v = valueWriter.apply(value == null ? null : resolver.resolve(value));
                    // A null partition leaves the choice to the producer.
                    ProducerRecord<byte[], byte[]> record = new ProducerRecord<>(topic, partition, k, v);
                    if (headers != null) {
                        // Header values are resolved per message and encoded as UTF-8; a null
                        // value gives a header with no value.
                        headers.forEach((name, text) -> record.headers().add(new RecordHeader(name,
                                text == null ? null : resolver.resolve(text).getBytes(StandardCharsets.UTF_8))));
                    }
                    Future<RecordMetadata> future = producer.send(record);
                    if (sync) {
                        // Waiting here gets each message's acknowledgement before the next is
                        // sent, and a failure stops the loop at once.
                        last = future.get();
                    } else {
                        sent.add(future);
                    }
                }
                // Sends any buffered records before the collected futures are awaited.
                producer.flush();
                for (Future<RecordMetadata> future : sent) {
                    // Futures are awaited in send order, so last ends up as the final message's
                    // metadata.
                    last = future.get();
                }
                log.info("Sent {} message(s) to {}", n, topic);
                return last;
            }
        });
    }
}
