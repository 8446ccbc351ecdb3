package ct.security;

/**
 * Kafka's security protocols ({@code security.protocol}).
 */
public enum SecurityType {
    PLAINTEXT,
    SSL,
    SASL_PLAINTEXT,
    SASL_SSL
}
