// Stand-in for the ksqlDB Java client's KsqlArray (io.confluent.ksql.api.client), which is not
// served by the registries here: only the members the program calls. Own code.
package io.confluent.ksql.api.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * The values of a result row, as they came from the server's JSON.
 */
public class KsqlArray {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<Object> values;

    public KsqlArray(List<Object> values) {
        this.values = values;
    }

    public List<Object> getList() {
        return values;
    }

    public String toJsonString() {
        try {
            return MAPPER.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KsqlArray other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
