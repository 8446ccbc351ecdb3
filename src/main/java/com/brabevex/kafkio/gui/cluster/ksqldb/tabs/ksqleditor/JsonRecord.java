/*
 * Wraps one ksqlDB result row as a map of column names to Jackson nodes. It gives null-safe typed
 * lookups per column and a lazily built text form, and that text also feeds equals and hashCode.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class JsonRecord implements KsqlRecord<Object> {

    private final Map<String, JsonNode> fields;

    /**
     * Built on the first getText call and never cleared. Later changes to the fields map therefore
     * do not show up in the text, equals or hashCode.
     */
    private String cachedText = null;

    @Override
    public final String getText() {
        if (cachedText == null) {
            StringBuilder sb = new StringBuilder();
            // Values are joined with no separator, in map iteration order. Objects and arrays go
            // in as JSON via toString, and scalars via asText so strings lose their quotes. For
            // example, {"a":"x","b":[1,2]} gives x[1,2].
            fields.forEach((key, node) -> sb.append(node.isContainerNode() ? node.toString() : node.asText()));
            cachedText = sb.toString();
        }
        return cachedText;
    }

    public final String getFieldText(String fieldName) {
        return fields.get(fieldName) != null ? fields.get(fieldName).asText() : null;
    }

    public final Number getFieldNumber(String fieldName) {
        // Jackson's numberValue gives null for a non-numeric node, so a null result means the
        // field is either missing or not a number.
        return fields.get(fieldName) != null ? fields.get(fieldName).numberValue() : null;
    }

    public final Boolean getFieldBoolean(String fieldName) {
        return fields.get(fieldName) != null ? fields.get(fieldName).booleanValue() : null;
    }

    public final JsonNode getFieldNode(String fieldName) {
        return fields.get(fieldName) != null ? fields.get(fieldName) : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof JsonRecord other)) {
            return false;
        }
        if (fields == null ? other.fields != null : !fields.equals(other.fields)) {
            return false;
        }
        String text = getText();
        String otherText = other.getText();
        return text == null ? otherText == null : text.equals(otherText);
    }

    @Override
    public final int hashCode() {
        int result = 59 + (fields == null ? 43 : fields.hashCode());
        String text = getText();
        return result * 59 + (text == null ? 43 : text.hashCode());
    }

    @Override
    public int compareTo(Object o) {
        JsonRecord other = (JsonRecord) o;
        return 0;
    }
}
