// Stand-in for the ksqlDB Java client's ConnectorType (io.confluent.ksql.api.client), which is not
// served by the registries here: only the members the program calls. Own code.
package io.confluent.ksql.api.client;

/**
 * The kind of a connector that ksqlDB lists.
 */
public class ConnectorType {

    public enum Type {
        SOURCE,
        SINK,
        UNKNOWN
    }

    private final Type type;

    public ConnectorType(Type type) {
        this.type = type;
    }

    /**
     * SOURCE or SINK for the type names ksqlDB reports (any case), else UNKNOWN.
     */
    public static ConnectorType of(String name) {
        for (Type type : Type.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return new ConnectorType(type);
            }
        }
        return new ConnectorType(Type.UNKNOWN);
    }

    public Type getType() {
        return type;
    }
}
