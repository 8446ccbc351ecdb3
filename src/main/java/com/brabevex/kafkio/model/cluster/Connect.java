/*
 * Holds Connect settings: a use flag and a list of security entries, with Lombok accessors;
 * Jackson skips null or empty values.
 */
package com.brabevex.kafkio.model.cluster;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Connect {
    private boolean use;
    private List<Security> securities;
}
