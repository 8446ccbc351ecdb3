package com.brabevex.kafkio.model.cluster;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The cluster's Schema Registry endpoint.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class SchemaRegistrySecurity extends EndpointBase {
    private boolean useSchemaRegistry;
}
