/*
 * Connection settings shared by the HTTP endpoints, serialized without null or empty fields; the
 * secret fields carry @Masked and are excluded from the Lombok toString.
 */
package com.brabevex.kafkio.model.cluster;

import com.fasterxml.jackson.annotation.JsonInclude;

import ct.security.KeyStoreType;

import java.util.List;

import json.masking.Masked;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Connection settings of an HTTP endpoint (Kafka Connect, ksqlDB, Schema Registry).
 */
@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EndpointBase {
    private String url;
    @Masked
    @ToString.Exclude
    private String basicAuthUserPass;
    private List<Header> additionalHeaders;
    private boolean useProxyIfConfigured;
    private String truststoreLocation;
    @Masked
    @ToString.Exclude
    private String truststorePassword;
    /**
     * Both store types default to JKS until something else is set.
     */
    private KeyStoreType truststoreKeyType = KeyStoreType.JKS;
    private String keystoreLocation;
    @Masked
    @ToString.Exclude
    private String keystorePassword;
    @Masked
    @ToString.Exclude
    private String keystorePrivateKeyPassword;
    private KeyStoreType keystoreKeyType = KeyStoreType.JKS;
    private boolean validateSslEndpointHostname;
    private boolean twoWaySslEnabled;
}
