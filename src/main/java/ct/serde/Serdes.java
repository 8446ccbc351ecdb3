/*
 * Keeps the plain Kafka serdes, each paired with a parser from typed text and a formatter back to
 * display text, and adds Avro and JSON Schema serializers backed by a Schema Registry.
 * listDeserializers and suggestParameters feed the choice of serde. serializer builds the function
 * for one send. read decodes browsed bytes, trying the registry wire format before falling back to
 * deserialize with the chosen plain serde. Registry schemas are cached in schemasById, keyed by
 * registry URL and id. serializer fills the cache eagerly and read fills it on demand, including
 * empty entries for ids the registry reports missing.
 */
package ct.serde;

import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.SerdeDescriptionDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import ct.rest.RestEndpoint;
import ct.schemaregistry.SchemaRegistryClient;
import ct.serde.SchemaDefinition.SchemaField;
import ct.settings.KafkaSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

/**
 * The serializers offered when producing and the deserializers used when browsing: the plain ones
 * kafka-clients has (string, numbers, UUID, bytes given in hex) and JSON, and, for a cluster with a
 * Schema Registry, Avro and JSON Schema with a subject, written in the registry's wire format
 * (magic byte 0, 4-byte schema id, payload). Browsing decodes values in the wire format whatever
 * deserializer is set.
 */
@Slf4j
public class Serdes {

    /**
     * These display names double as the lookup keys in serdes and as the serde names that
     * listDeserializers, serializer and read exchange with callers.
     */
    public static final String STRING = "String (raw)";
    public static final String JSON = "JSON";
    public static final String BYTES_HEX = "Bytes (hex)";
    public static final String AVRO = "Avro (Schema Registry)";
    public static final String JSON_SCHEMA = "JSON Schema (Schema Registry)";

    /**
     * The parameter of the Schema Registry serializers: the subject whose latest schema is used.
     */
    public static final String SUBJECT = "subject";

    /**
     * First byte of the registry wire format. Only bytes starting with it are tried as registry
     * data.
     */
    private static final byte MAGIC_BYTE = 0;

    /**
     * Whether a serde is for the key or the value of a record.
     */
    public enum SerdeRole {
        KEY, VALUE
    }

    /**
     * Shared mapper that checks JSON text and renders decoded Avro values.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Plain serdes by name in insertion order, which is the order listDeserializers offers them
     * in.
     */
    private final Map<String, PlainSerde> serdes = new LinkedHashMap<>();

    /**
     * Schemas by registry URL and id; empty when the registry has no such id.
     */
    private final Map<String, Optional<RegistrySchema>> schemasById = new ConcurrentHashMap<>();

    /**
     * STRING passes text through unchanged. JSON sends the same text after it parses as JSON.
     */
    public Serdes() {
        add(STRING, "UTF-8 text", org.apache.kafka.common.serialization.Serdes.String(), s -> s, String::valueOf);
        add(JSON, "JSON text, checked before sending", org.apache.kafka.common.serialization.Serdes.String(), Serdes::checkJson, String::valueOf);
        // All whitespace is removed before parsing, so "0a 1B" gives the two bytes 0x0a and 0x1b.
        // An odd number of digits makes parseHex throw IllegalArgumentException. Output is
        // lowercase hex.
        add(BYTES_HEX, "Raw bytes, written as hex digits", org.apache.kafka.common.serialization.Serdes.ByteArray(),
                s -> HexFormat.of().parseHex(s.replaceAll("\\s", "")), o -> HexFormat.of().formatHex((byte[]) o));
        // The number and UUID parsers trim first, so " 42 " is accepted. Malformed text throws
        // NumberFormatException, which is an IllegalArgumentException.
        add("Long", "64-bit integer", org.apache.kafka.common.serialization.Serdes.Long(), s -> Long.valueOf(s.trim()), String::valueOf);
        add("Integer", "32-bit integer", org.apache.kafka.common.serialization.Serdes.Integer(), s -> Integer.valueOf(s.trim()), String::valueOf);
        add("Short", "16-bit integer", org.apache.kafka.common.serialization.Serdes.Short(), s -> Short.valueOf(s.trim()), String::valueOf);
        add("Double", "64-bit floating point", org.apache.kafka.common.serialization.Serdes.Double(), s -> Double.valueOf(s.trim()), String::valueOf);
        add("Float", "32-bit floating point", org.apache.kafka.common.serialization.Serdes.Float(), s -> Float.valueOf(s.trim()), String::valueOf);
        add("UUID", "UUID text", org.apache.kafka.common.serialization.Serdes.UUID(), s -> java.util.UUID.fromString(s.trim()), String::valueOf);
    }

    /**
     * The casts erase T so that every serde fits one map. They hold because each parse yields the
     * type its serde serializes, and format receives what that same serde deserializes.
     */
    @SuppressWarnings("unchecked")
    private <T> void add(String name, String description, Serde<T> serde, Function<String, T> parse, Function<Object, String> format) {
        serdes.put(name, new PlainSerde(name, description, (Serde<Object>) serde, (Function<String, Object>) parse, format));
    }

    /**
     * Parses only to validate; the text is sent unchanged, not reformatted. Any parse error
     * becomes IllegalArgumentException.
     */
    private static String checkJson(String text) {
        try {
            MAPPER.readTree(text);
            return text;
        } catch (Exception e) {
            throw new IllegalArgumentException("Not valid JSON: " + e.getMessage(), e);
        }
    }

    /**
     * The serdes to choose from for a topic's key or value, the string serde first; with a Schema
     * Registry also those taking a subject, the topic's own subject ("topic-key" or "topic-value")
     * chosen by default.
     */
    public List<SerdeDescriptionDTO> listDeserializers(ClusterContext cluster, String topic, SerdeRole role) throws IOException {
        // Only the string serde is marked preferred, which makes it the default choice.
        List<SerdeDescriptionDTO> list = new ArrayList<>(serdes.values().stream()
                .map(s -> new SerdeDescriptionDTO().name(s.name()).description(s.description()).preferred(STRING.equals(s.name())))
                .toList());
        // Fetching subjects from the registry may throw IOException, which propagates.
        if (SchemaRegistryClient.isConfigured(cluster)) {
            List<SchemaField> subjects = new SchemaRegistryClient(cluster).getSubjects().stream().map(SchemaField::new).toList();
            // Both registry serdes share one subject parameter. Its default is e.g. "orders-value"
            // for topic orders in the VALUE role, even when that subject is not in the fetched
            // list.
            SchemaDefinition subject = new SchemaDefinition(SUBJECT, subjects, topicSubject(topic, role));
            list.add(new SerdeDescriptionDTO().name(AVRO).description("Avro record written as JSON, with the subject's latest schema")
                    .preferred(false).parameters(List.of(subject)));
            list.add(new SerdeDescriptionDTO().name(JSON_SCHEMA).description("JSON text, with the subject's latest schema")
                    .preferred(false).parameters(List.of(subject)));
        }
        return list;
    }

    private static String topicSubject(String topic, SerdeRole role) {
        return topic + (role == SerdeRole.KEY ? "-key" : "-value");
    }

    /**
     * Parameters of a serializer matching a consumed record's deserialize properties: for a value
     * read in the wire format, the subject holding its schema id (the topic's own subject looked at
     * first). The plain serdes have none.
     */
    public Map<String, Object> suggestParameters(ClusterContext cluster, String topic, SerdeRole role, String serde, Map<String, Object> properties) throws IOException {
        // Only a registry serde with an Integer schemaId, as read sets it, gets a suggestion.
        if (!(AVRO.equals(serde) || JSON_SCHEMA.equals(serde)) || !(properties.get("schemaId") instanceof Integer id)) {
            return Map.of();
        }
        SchemaRegistryClient client = new SchemaRegistryClient(cluster);
        SchemaSubjectDTO schema = client.getSchema(id);
        // The topic's own subject is checked first, then every subject, so it can be looked up
        // twice.
        List<String> subjects = new ArrayList<>(List.of(topicSubject(topic, role)));
        subjects.addAll(client.getSubjects());
        for (String subject : subjects) {
            // A subject matches when looking the schema up under it yields the same id.
            // Integer.valueOf makes this a value comparison.
            if (Integer.valueOf(id).equals(client.lookup(subject, schema.getSchemaType(), schema.getSchema()))) {
                return Map.of(SUBJECT, subject);
            }
        }
        return Map.of();
    }

    /**
     * The serializer of one send: text as typed to bytes, null staying null. A Schema Registry
     * serializer takes its subject's latest schema once, here.
     */
    public Function<String, byte[]> serializer(ClusterContext cluster, String serde, Map<String, Object> parameters, String topic) throws IOException {
        // Plain serdes resolve the name on each call, so an unknown name fails at the first send
        // rather than here.
        if (!AVRO.equals(serde) && !JSON_SCHEMA.equals(serde)) {
            return text -> serialize(serde, topic, text);
        }
        Object subject = parameters == null ? null : parameters.get(SUBJECT);
        if (subject == null) {
            throw new IllegalArgumentException("No subject chosen for " + serde);
        }
        // The latest version is fetched once. Later registrations under the subject do not change
        // the returned function.
        SchemaSubjectDTO latest = new SchemaRegistryClient(cluster).getVersion(subject.toString(), "latest");
        SchemaFormat type = latest.getSchemaType();
        // Avro needs an AVRO schema and JSON Schema needs a JSON one.
        if (type != (AVRO.equals(serde) ? SchemaFormat.AVRO : SchemaFormat.JSON)) {
            throw new IllegalArgumentException("Subject " + subject + " holds a " + type + " schema, not one for " + serde);
        }
        RegistrySchema schema = RegistrySchema.of(latest.getId(), type, latest.getSchema());
        // Caching the schema under its id lets read decode what this serializer writes without
        // calling the registry.
        schemasById.put(schemaKey(cluster, schema.id()), Optional.of(schema));
        return text -> text == null ? null : schema.write(text);
    }

    /**
     * Text as typed to bytes; null stays null.
     */
    public byte[] serialize(String serde, String topic, String text) {
        // Null returns before the serde lookup, so even an unknown serde name does not fail here.
        if (text == null) {
            return null;
        }
        PlainSerde s = get(serde);
        Serializer<Object> serializer = s.serde().serializer();
        // Parse errors, e.g. NumberFormatException for Long, propagate to the caller.
        return serializer.serialize(topic, s.parse().apply(text));
    }

    /**
     * Bytes to display text; null stays null.
     */
    public String deserialize(String serde, String topic, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        PlainSerde s = get(serde);
        Deserializer<Object> deserializer = s.serde().deserializer();
        return s.format().apply(deserializer.deserialize(topic, bytes));
    }

    /**
     * A key or value as browsed: in the wire format of a schema the cluster's Schema Registry holds,
     * decoded to JSON under the Schema Registry serde, with its schema type and id; otherwise, as an
     * unknown magic byte or id, a schema type not decoded or a payload not matching its schema,
     * read by the given serde.
     */
    public Deserialized read(ClusterContext cluster, String serde, String topic, byte[] bytes) {
        // Needs at least 5 bytes: the magic byte and a 4-byte id. The id is read big-endian, so
        // bytes 00 00 00 01 2C give id 300.
        if (bytes != null && bytes.length > 4 && bytes[0] == MAGIC_BYTE && SchemaRegistryClient.isConfigured(cluster)) {
            int id = ByteBuffer.wrap(bytes, 1, 4).getInt();
            RegistrySchema schema = schemaById(cluster, id).orElse(null);
            // Protobuf schemas are not decoded and fall through to the plain serde.
            if (schema != null && schema.type() != SchemaFormat.PROTOBUF) {
                try {
                    return new Deserialized(schema.read(bytes), schema.type() == SchemaFormat.AVRO ? AVRO : JSON_SCHEMA,
                            Map.of("type", schema.type().getValue(), "schemaId", id));
                } catch (IOException | RuntimeException e) {
                    log.debug("Not a value of schema {}: {}", id, e.getMessage());
                }
            }
        }
        // Null bytes give null text here. An unknown serde name throws IllegalArgumentException.
        return new Deserialized(deserialize(serde, topic, bytes), serde, Map.of());
    }

    /**
     * A cached empty Optional marks an id already known to be missing and is returned without a
     * registry call.
     */
    private Optional<RegistrySchema> schemaById(ClusterContext cluster, int id) {
        String key = schemaKey(cluster, id);
        Optional<RegistrySchema> known = schemasById.get(key);
        if (known != null) {
            return known;
        }
        try {
            SchemaSubjectDTO dto = new SchemaRegistryClient(cluster).getSchema(id);
            Optional<RegistrySchema> schema = Optional.of(RegistrySchema.of(id, dto.getSchemaType(), dto.getSchema()));
            schemasById.put(key, schema);
            return schema;
        } catch (RestEndpoint.RestException e) {
            // Only a 404 is cached as missing. Other failures are not cached, so the next read
            // asks the registry again.
            if (e.getStatus() == 404) {
                schemasById.put(key, Optional.empty());
            }
            log.debug("No schema {}: {}", id, e.getMessage());
        } catch (IOException | RuntimeException e) {
            log.debug("No schema {}: {}", id, e.getMessage());
        }
        return Optional.empty();
    }

    private static String schemaKey(ClusterContext cluster, int id) {
        // Keying by registry URL keeps the same id from different registries apart, e.g. the URL
        // followed by "#7" for id 7.
        return cluster.getClusterProperties().getConfluentSchemaRegistrySecurity().getUrl() + "#" + id;
    }

    private PlainSerde get(String name) {
        PlainSerde s = serdes.get(name);
        if (s == null) {
            throw new IllegalArgumentException("Unknown serializer: " + name);
        }
        return s;
    }

    private record PlainSerde(String name, String description, Serde<Object> serde, Function<String, Object> parse,
                              Function<Object, String> format) {
    }

    /**
     * A browsed key or value: its text, the serde it was read with and, for the wire format, its
     * schema's "type" and "schemaId".
     */
    public record Deserialized(String text, String serde, Map<String, Object> properties) {
    }

    /**
     * A schema of the registry with its id; Avro schemas parsed.
     */
    private record RegistrySchema(int id, SchemaFormat type, String text, Schema avro) {

        /**
         * Avro text is parsed once here, so a malformed Avro schema throws on construction. Other
         * formats keep avro null.
         */
        static RegistrySchema of(int id, SchemaFormat type, String text) {
            return new RegistrySchema(id, type, text, type == SchemaFormat.AVRO ? new Schema.Parser().parse(text) : null);
        }

        /**
         * Writes the 5-byte header, then the payload. A non-Avro payload is the JSON text as
         * UTF-8, checked only to parse. An Avro payload is the JSON converted by AvroJson and
         * binary-encoded. Example: id 300 gives the header 00 00 00 01 2C.
         */
        byte[] write(String text) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(MAGIC_BYTE);
                // ByteBuffer writes big-endian, which is how read decodes the id.
                out.write(ByteBuffer.allocate(4).putInt(id).array());
                if (avro == null) {
                    out.write(checkJson(text).getBytes(StandardCharsets.UTF_8));
                } else {
                    BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
                    new GenericDatumWriter<>(avro).write(AvroJson.fromJson(avro, MAPPER.readTree(text)), encoder);
                    // flush moves the encoder's buffered bytes into out before they are collected.
                    encoder.flush();
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        String read(byte[] bytes) throws IOException {
            // Skips the 5-byte header and shows non-Avro payloads as their UTF-8 text unchanged.
            if (avro == null) {
                return new String(bytes, 5, bytes.length - 5, StandardCharsets.UTF_8);
            }
            Object value = new GenericDatumReader<>(avro).read(null, DecoderFactory.get().binaryDecoder(bytes, 5, bytes.length - 5, null));
            // The display options are read at each call, so a settings change applies to the next
            // record decoded.
            KafkaSettings settings = KafkaSettings.current();
            return MAPPER.writeValueAsString(AvroJson.toJson(avro, value, settings.isAvroShowFullyQualifiedNames(), settings.isAvroShowNulls()));
        }
    }
}
