/*
 * Holds the security settings for one cluster connection: protocol, SASL and JAAS settings, and
 * key and trust store locations, types and passwords. Lombok generates the accessors and a
 * constructor that takes the three required types.
 */
package com.brabevex.kafkio.model.cluster;

import com.fasterxml.jackson.annotation.JsonInclude;

import ct.security.SecurityType;
import ct.security.KeyStoreType;

import json.masking.Masked;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Data
@RequiredArgsConstructor
public class ClusterSecurity {
    @NonNull
    private SecurityType securityType;
    private String saslConfig;
    private String jaasConfig;
    private String keystoreLocation;
    @NonNull
    private KeyStoreType keystoreKeyType;
    /**
     * Left out of the generated toString, like the other passwords, so the secret stays out of
     * printed output.
     */
    @Masked
    @ToString.Exclude
    private String keystorePassword;
    @Masked
    @ToString.Exclude
    private String keystorePrivateKeyPassword;
    private String truststoreLocation;
    @NonNull
    private KeyStoreType truststoreKeyType;
    @Masked
    @ToString.Exclude
    private String truststorePassword;
    private String saslType;
    private String saslCallbackHandlerClass;
    private String saslLoginCallbackHandlerClass;
    private boolean validateSslEndpointHostname;
    private boolean twoWaySslEnabled;
    private String kerberosServiceName;

    // Defaults to plaintext with JKS key and trust stores.
    public ClusterSecurity() {
        // Arguments follow the declaration order of the required fields: securityType,
        // keystoreKeyType, truststoreKeyType.
        this(SecurityType.PLAINTEXT, KeyStoreType.JKS, KeyStoreType.JKS);
    }
}
