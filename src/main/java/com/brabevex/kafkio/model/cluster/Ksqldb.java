/*
 * Settings for the ksqlDB servers: a use flag and the named endpoints. Null or empty fields are
 * left out when serialized.
 */
package com.brabevex.kafkio.model.cluster;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The cluster's ksqlDB servers.
 */
@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Ksqldb {
    private boolean use;
    private List<Security> securities;
}
