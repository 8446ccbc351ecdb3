/*
 * An immutable request built through the nested BrokerSettingRequest.Builder. It names the broker
 * by id, the setting, its new value and whether it is an update or a delete.
 */
package ct.brokerconfig;

import lombok.Builder;
import lombok.Value;

/**
 * A change of one broker setting: set it to the value, or clear it so Kafka applies its default.
 */
@Value
@Builder(builderClassName = "Builder")
public class BrokerSettingRequest {
    int brokerId;
    String name;
    String value;
    Type type;

    public enum Type {
        UPDATE, DELETE
    }
}
