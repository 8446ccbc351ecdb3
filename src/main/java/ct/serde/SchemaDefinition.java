/*
 * Holds one schema-choosing parameter of a serializer: its name, the fields to pick from and the
 * default pick. Lombok generates the getters and an all-fields constructor.
 */
package ct.serde;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A parameter of a serializer that names a schema: the parameter's name (e.g. the subject), the
 * fields to choose from and the one chosen by default.
 */
@Getter
@AllArgsConstructor
public final class SchemaDefinition {

    private final String parameterName;
    private final List<SchemaField> fields;
    private final String defaultField;

    @Getter
    @AllArgsConstructor
    public static final class SchemaField {
        private final String name;

        /**
         * Renders as the bare name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
