package com.brabevex.kafkio.model.cluster;

import lombok.Data;

/**
 * An additional HTTP header sent to an endpoint.
 */
@Data
public class Header {
    private String key;
    private String value;
}
