/*
 * Holds the mapped-schema entry type used for a topic's keys or values.
 */
package ct.mapping;

import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A schema a topic's keys or values are mapped to.
 */
public class SchemaMapping {

    /**
     * One mapped schema: its subject, id, version, type and text.
     */
    @Getter
    @AllArgsConstructor
    public static class SchemaMappingEntry {
        private final String subject;
        /**
         * id may be null; version is kept as text rather than a number.
         */
        private final Integer id;
        private final String version;
        private final SchemaFormat schemaType;
        private final String schema;
    }
}
