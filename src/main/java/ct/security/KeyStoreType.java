/*
 * Names the file formats that a Kafka connection's key stores and trust stores can use.
 */
package ct.security;

/**
 * Key and trust store formats Kafka reads ({@code ssl.keystore.type}, {@code ssl.truststore.type}).
 */
public enum KeyStoreType {
    JKS,
    PKCS12,
    PEM
}
