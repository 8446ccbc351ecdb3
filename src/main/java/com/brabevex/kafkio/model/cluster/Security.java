/*
 * Named endpoint settings; the name is added to the inherited connection fields and to toString.
 */
package com.brabevex.kafkio.model.cluster;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One named Kafka Connect or ksqlDB endpoint.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Security extends EndpointBase {
    private String name;
}
