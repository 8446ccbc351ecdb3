// Stand-in for the ksqlDB Java client's TableInfo (io.confluent.ksql.api.client), which is not
// served by the registries here: only the members the program calls. Own code.
package io.confluent.ksql.api.client;

/**
 * A table as listed by ksqlDB's LIST TABLES.
 */
public class TableInfo {

    private final String name;
    private final String topic;
    private final String keyFormat;
    private final String valueFormat;
    private final boolean windowed;

    public TableInfo(String name, String topic, String keyFormat, String valueFormat, boolean windowed) {
        this.name = name;
        this.topic = topic;
        this.keyFormat = keyFormat;
        this.valueFormat = valueFormat;
        this.windowed = windowed;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getKeyFormat() {
        return keyFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public boolean isWindowed() {
        return windowed;
    }
}
