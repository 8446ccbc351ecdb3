/*
 * Immutable holder of one connector's fields; Lombok generates a getter per field and a
 * constructor taking all six in declaration order, from name to topics.
 */
package ct.model;

import io.confluent.ksql.api.client.ConnectorType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A connector that ksqlDB manages: name, type, class and state from SHOW CONNECTORS, sources and
 * topics from DESCRIBE CONNECTOR.
 */
@Getter
@AllArgsConstructor
public class ConnectorInfo {
    private final String name;
    private final ConnectorType connectorType;
    private final String className;
    private final String state;
    private final List<String> sources;
    private final List<String> topics;
}
