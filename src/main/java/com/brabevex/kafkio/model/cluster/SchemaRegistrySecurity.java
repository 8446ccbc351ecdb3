/*
 * Schema Registry settings: the inherited HTTP connection settings plus a use flag and nested
 * OAuth bearer settings; toString includes the parent's fields.
 */
package com.brabevex.kafkio.model.cluster;

import com.fasterxml.jackson.annotation.JsonInclude;

import json.masking.Masked;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import security.types.SaslMechanism;

/**
 * The cluster's Schema Registry endpoint.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class SchemaRegistrySecurity extends EndpointBase {
    private boolean useSchemaRegistry;
    /**
     * Created eagerly, so getOauth is not null on a new instance.
     */
    private OauthProperties oauth = new OauthProperties();

    /**
     * OAuth bearer settings of the Schema Registry client ({@code bearer.auth.*}).
     */
    @Getter
    @Setter
    @ToString
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class OauthProperties {
        private boolean oauthEnabled;
        private SaslMechanism bearerAuthCredentialsSource;
        /**
         * These secrets are masked and left out of toString, as in the base class.
         */
        @Masked
        @ToString.Exclude
        private String bearerAuthAccessToken;
        private String bearerAuthIssuerEndpointUrl;
        private String bearerAuthClientId;
        @Masked
        @ToString.Exclude
        private String bearerAuthClientSecret;
        private String bearerAuthScope;
        private String bearerAuthScopeClaimName;
        private String bearerAuthSubClaimName;
        private String bearerAuthLogicalCluster;
        private String bearerAuthIdentityPoolId;
        private Integer bearerAuthCacheExpiryBufferSeconds;
    }
}
