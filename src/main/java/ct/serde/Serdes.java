package ct.serde;

import com.brabevex.kafkio.logic.kafka.pt.model.SerdeDescriptionDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

/**
 * The serializers offered when producing and the deserializers used when browsing: the plain ones
 * kafka-clients has (string, numbers, UUID, bytes given in hex) and JSON. Serializers that take a
 * Schema Registry subject come with the Schema Registry.
 */
public class Serdes {

    public static final String STRING = "String (raw)";
    public static final String JSON = "JSON";
    public static final String BYTES_HEX = "Bytes (hex)";

    /**
     * Whether a serde is for the key or the value of a record.
     */
    public enum SerdeRole {
        KEY, VALUE
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, PlainSerde> serdes = new LinkedHashMap<>();

    public Serdes() {
        add(STRING, "UTF-8 text", org.apache.kafka.common.serialization.Serdes.String(), s -> s, String::valueOf);
        add(JSON, "JSON text, checked before sending", org.apache.kafka.common.serialization.Serdes.String(), Serdes::checkJson, String::valueOf);
        add(BYTES_HEX, "Raw bytes, written as hex digits", org.apache.kafka.common.serialization.Serdes.ByteArray(),
                s -> HexFormat.of().parseHex(s.replaceAll("\\s", "")), o -> HexFormat.of().formatHex((byte[]) o));
        add("Long", "64-bit integer", org.apache.kafka.common.serialization.Serdes.Long(), s -> Long.valueOf(s.trim()), String::valueOf);
        add("Integer", "32-bit integer", org.apache.kafka.common.serialization.Serdes.Integer(), s -> Integer.valueOf(s.trim()), String::valueOf);
        add("Short", "16-bit integer", org.apache.kafka.common.serialization.Serdes.Short(), s -> Short.valueOf(s.trim()), String::valueOf);
        add("Double", "64-bit floating point", org.apache.kafka.common.serialization.Serdes.Double(), s -> Double.valueOf(s.trim()), String::valueOf);
        add("Float", "32-bit floating point", org.apache.kafka.common.serialization.Serdes.Float(), s -> Float.valueOf(s.trim()), String::valueOf);
        add("UUID", "UUID text", org.apache.kafka.common.serialization.Serdes.UUID(), s -> java.util.UUID.fromString(s.trim()), String::valueOf);
    }

    @SuppressWarnings("unchecked")
    private <T> void add(String name, String description, Serde<T> serde, Function<String, T> parse, Function<Object, String> format) {
        serdes.put(name, new PlainSerde(name, description, (Serde<Object>) serde, (Function<String, Object>) parse, format));
    }

    private static String checkJson(String text) {
        try {
            MAPPER.readTree(text);
            return text;
        } catch (Exception e) {
            throw new IllegalArgumentException("Not valid JSON: " + e.getMessage(), e);
        }
    }

    /**
     * The serdes to choose from for a topic's key or value, the string serde first.
     */
    public List<SerdeDescriptionDTO> listDeserializers(ClusterContext cluster, String topic, SerdeRole role) {
        return serdes.values().stream()
                .map(s -> new SerdeDescriptionDTO().name(s.name()).description(s.description()).preferred(STRING.equals(s.name())))
                .toList();
    }

    /**
     * Parameters of a serializer matching a consumed record's deserialize properties. The plain
     * serdes have none.
     */
    public Map<String, Object> suggestParameters(ClusterContext cluster, String topic, SerdeRole role, String serde, Map<String, Object> properties) {
        return Map.of();
    }

    /**
     * Text as typed to bytes; null stays null.
     */
    public byte[] serialize(String serde, String topic, String text) {
        if (text == null) {
            return null;
        }
        PlainSerde s = get(serde);
        Serializer<Object> serializer = s.serde().serializer();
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
}
