/*
 * Holds timeouts in milliseconds and two Avro display flags, stored through the fields, plus a
 * static hook that decides which instance the client code reads. Until use is called, current()
 * hands out a fresh default object each time, so edits made to it are lost.
 */
package ct.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

/**
 * Timeouts of the connections to Kafka, Schema Registry, Kafka Connect and ksqlDB, and how Avro
 * values are shown; edited in the Kafka tab of the preferences.
 */
@Getter
@Setter
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class KafkaSettings {
    /**
     * 30000 ms is 30 seconds; the connect timeouts below default to 10 seconds and the read
     * timeouts to 30.
     */
    private int requestTimeoutMs = 30000;
    private int apiTimeoutMs = 60000;
    private int schemaRegConnectTimeoutMs = 10000;
    private int schemaRegReadTimeoutMs = 30000;
    private int kafkaConnectConnectTimeoutMs = 10000;
    private int kafkaConnectReadTimeoutMs = 30000;
    private int ksqlDbConnectTimeoutMs = 10000;
    private int ksqlDbReadTimeoutMs = 30000;
    private boolean avroShowFullyQualifiedNames;
    private boolean avroShowNulls = true;

    private static Supplier<KafkaSettings> current = KafkaSettings::new;

    /**
     * The settings the clients are built with; the application points this at its stored ones.
     */
    public static KafkaSettings current() {
        return current.get();
    }

    /**
     * The supplier is asked on every current() call, so one that returns the stored settings makes
     * later edits visible without calling use again.
     */
    public static void use(Supplier<KafkaSettings> settings) {
        current = settings;
    }
}
