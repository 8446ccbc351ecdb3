package security.types;

/**
 * Where the Schema Registry client takes its OAuth bearer token from
 * ({@code bearer.auth.credentials.source}).
 */
public enum SaslMechanism {
    /**
     * Fetched from the issuer endpoint with the client id and secret.
     */
    OAUTHBEARER,
    /**
     * The configured access token, sent as it is.
     */
    STATIC_TOKEN,
    /**
     * The token of the Kafka client's own SASL/OAUTHBEARER login.
     */
    SASL_OAUTHBEARER_INHERIT
}
