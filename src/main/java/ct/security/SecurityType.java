/*
 * Lists Kafka's security protocols and says whether one authenticates with SASL, encrypts with
 * SSL, or does both.
 */
package ct.security;

/**
 * Kafka's security protocols ({@code security.protocol}).
 */
public enum SecurityType {
    PLAINTEXT,
    SSL,
    SASL_PLAINTEXT,
    SASL_SSL;

    public boolean isSasl() {
        return this == SASL_PLAINTEXT || this == SASL_SSL;
    }

    public boolean isSsl() {
        return this == SSL || this == SASL_SSL;
    }
}
