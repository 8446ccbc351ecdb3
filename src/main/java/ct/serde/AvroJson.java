/*
 * Converts Avro generic values to Jackson JSON trees and back by walking the schema recursively.
 * toJson follows the value's shape under each schema type and wraps every non-null union value in
 * a one-key object named by typeName. fromJson checks each node through expect, which throws
 * IllegalArgumentException, and its union case relies on those exceptions to try the branches in
 * order. Both directions share typeName, so the branch names that toJson writes are the ones
 * fromJson matches. The only shared state is a stateless node factory.
 */
package ct.serde;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.GenericRecord;

/**
 * Avro values to JSON and back, in Avro's JSON form: a union's non-null value is wrapped in an
 * object named after its branch type, bytes and fixed are ISO-8859-1 text. Reading JSON also takes
 * a union value unwrapped, and a missing record field takes its default.
 */
final class AvroJson {

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    private AvroJson() {
    }

    /**
     * @param fullNames names a union branch of a named type by its full name, else its simple name
     * @param nulls     shows record fields holding null, else leaves them out
     */
    static JsonNode toJson(Schema schema, Object value, boolean fullNames, boolean nulls) {
        // Each case casts the value to the Java type of Avro's generic form for that schema type.
        // A value of another type fails with ClassCastException, not IllegalArgumentException.
        return switch (schema.getType()) {
            case RECORD -> {
                GenericRecord record = (GenericRecord) value;
                ObjectNode object = NODES.objectNode();
                for (Schema.Field field : schema.getFields()) {
                    // Fields are read by position, so the record's field order must follow this
                    // schema.
                    Object v = record.get(field.pos());
                    // With nulls off, a null field is left out entirely. fromJson later fills it
                    // from the field's default, or parses it as null when there is no default.
                    if (v != null || nulls) {
                        object.set(field.name(), toJson(field.schema(), v, fullNames, nulls));
                    }
                }
                yield object;
            }
            case UNION -> {
                // resolveUnion gives the index of the branch the value fits. A null value picks
                // the null branch, which is written as bare JSON null without a wrapper.
                Schema branch = schema.getTypes().get(GenericData.get().resolveUnion(schema, value));
                if (branch.getType() == Schema.Type.NULL) {
                    yield NullNode.getInstance();
                }
                ObjectNode wrapped = NODES.objectNode();
                // Example: the value 5 in a union of null and int becomes {"int":5}.
                wrapped.set(typeName(branch, fullNames), toJson(branch, value, fullNames, nulls));
                yield wrapped;
            }
            case ARRAY -> {
                ArrayNode array = NODES.arrayNode();
                for (Object element : (Collection<?>) value) {
                    array.add(toJson(schema.getElementType(), element, fullNames, nulls));
                }
                yield array;
            }
            case MAP -> {
                ObjectNode object = NODES.objectNode();
                ((Map<?, ?>) value).forEach((k, v) -> object.set(k.toString(), toJson(schema.getValueType(), v, fullNames, nulls)));
                yield object;
            }
            // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so fromJson turns the text
            // back into the same bytes.
            case FIXED -> NODES.textNode(new String(((GenericFixed) value).bytes(), StandardCharsets.ISO_8859_1));
            case BYTES -> {
                // duplicate() keeps the caller's buffer position untouched. Only the bytes from
                // the position to the limit are written.
                ByteBuffer buffer = ((ByteBuffer) value).duplicate();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                yield NODES.textNode(new String(bytes, StandardCharsets.ISO_8859_1));
            }
            case ENUM, STRING -> NODES.textNode(value.toString());
            case INT -> NODES.numberNode((Integer) value);
            case LONG -> NODES.numberNode((Long) value);
            case FLOAT -> NODES.numberNode((Float) value);
            case DOUBLE -> NODES.numberNode((Double) value);
            case BOOLEAN -> NODES.booleanNode((Boolean) value);
            case NULL -> NullNode.getInstance();
        };
    }

    private static String typeName(Schema schema, boolean fullNames) {
        return switch (schema.getType()) {
            // Named types are keyed by their name. Every other type uses Avro's lowercase type
            // name, e.g. "int" or "array".
            case RECORD, ENUM, FIXED -> fullNames ? schema.getFullName() : schema.getName();
            default -> schema.getType().getName();
        };
    }

    static Object fromJson(Schema schema, JsonNode json) {
        // A JSON null and an absent field (Java null) are treated alike, so both reach the NULL
        // check or a union's null branch.
        JsonNode node = json == null ? NullNode.getInstance() : json;
        switch (schema.getType()) {
            case RECORD -> {
                expect(node.isObject(), schema, node);
                GenericData.Record record = new GenericData.Record(schema);
                for (Schema.Field field : schema.getFields()) {
                    JsonNode v = node.get(field.name());
                    try {
                        // A missing field with a default gets a deep copy of that default, so
                        // records never share one mutable default object. A missing field without
                        // a default is parsed as null, which fails unless its schema accepts null.
                        record.put(field.pos(), v == null && field.hasDefaultValue()
                                ? GenericData.get().deepCopy(field.schema(), GenericData.get().getDefaultValue(field))
                                : fromJson(field.schema(), v));
                    } catch (IllegalArgumentException e) {
                        // Nested failures build a path, e.g. "address: zip: Not a valid int value:
                        // "x"".
                        throw new IllegalArgumentException(field.name() + ": " + e.getMessage(), e);
                    }
                }
                return record;
            }
            case UNION -> {
                List<Schema> branches = schema.getTypes();
                // First tries the wrapped form that toJson writes: a single-key object whose key
                // names a branch by its full or simple name.
                if (node.isObject() && node.size() == 1) {
                    String name = node.fieldNames().next();
                    for (Schema branch : branches) {
                        if (name.equals(typeName(branch, true)) || name.equals(typeName(branch, false))) {
                            return fromJson(branch, node.get(name));
                        }
                    }
                }
                // Otherwise each branch is tried in declared order on the unwrapped node, and the
                // first that parses wins. Example: "abc" in a union of null and string fails the
                // null branch and is taken as a string. When all branches fail, the last branch's
                // error is thrown.
                IllegalArgumentException failure = null;
                for (Schema branch : branches) {
                    try {
                        return fromJson(branch, node);
                    } catch (IllegalArgumentException e) {
                        failure = e;
                    }
                }
                // failure stays null only when the union has no branches at all.
                throw failure == null ? new IllegalArgumentException("Empty union " + schema) : failure;
            }
            case ARRAY -> {
                expect(node.isArray(), schema, node);
                List<Object> list = new ArrayList<>();
                // Elements keep the array's order, and one bad element fails the whole array.
                node.forEach(element -> list.add(fromJson(schema.getElementType(), element)));
                return list;
            }
            case MAP -> {
                expect(node.isObject(), schema, node);
                // LinkedHashMap keeps the JSON object's key order.
                Map<String, Object> map = new LinkedHashMap<>();
                node.properties().forEach(e -> map.put(e.getKey(), fromJson(schema.getValueType(), e.getValue())));
                return map;
            }
            case ENUM -> {
                expect(node.isTextual() && schema.hasEnumSymbol(node.asText()), schema, node);
                return new GenericData.EnumSymbol(schema, node.asText());
            }
            case FIXED -> {
                // Under ISO-8859-1 one char is one byte, so the char count must equal the fixed
                // size.
                expect(node.isTextual() && node.asText().length() == schema.getFixedSize(), schema, node);
                return new GenericData.Fixed(schema, node.asText().getBytes(StandardCharsets.ISO_8859_1));
            }
            case BYTES -> {
                expect(node.isTextual(), schema, node);
                return ByteBuffer.wrap(node.asText().getBytes(StandardCharsets.ISO_8859_1));
            }
            case STRING -> {
                expect(node.isTextual(), schema, node);
                return node.asText();
            }
            case INT -> {
                // Rejects fractions and integers outside the int range. Example: 3000000000 fails
                // here but passes as a long.
                expect(node.isIntegralNumber() && node.canConvertToInt(), schema, node);
                return node.intValue();
            }
            case LONG -> {
                expect(node.isIntegralNumber() && node.canConvertToLong(), schema, node);
                return node.longValue();
            }
            case FLOAT -> {
                // Any JSON number is accepted, integral ones included, and narrowed to float.
                expect(node.isNumber(), schema, node);
                return node.floatValue();
            }
            case DOUBLE -> {
                expect(node.isNumber(), schema, node);
                return node.doubleValue();
            }
            case BOOLEAN -> {
                expect(node.isBoolean(), schema, node);
                return node.booleanValue();
            }
            // Only the NULL type reaches this case, since every other Avro schema type has its own
            // case.
            default -> {
                expect(node.isNull(), schema, node);
                return null;
            }
        }
    }

    /**
     * The message carries the schema's full type name and the offending node. The union case
     * depends on this exception type to move on to the next branch.
     */
    private static void expect(boolean matches, Schema schema, JsonNode node) {
        if (!matches) {
            throw new IllegalArgumentException("Not a valid " + typeName(schema, true) + " value: " + node);
        }
    }
}
