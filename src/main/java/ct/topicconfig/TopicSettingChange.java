/*
 * Immutable value built through its Lombok builder and read through generated getters;
 * TopicSettingTask turns it into one config entry for its topic.
 */
package ct.topicconfig;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * A change to one setting of a topic: set it to the value, or delete it so the default applies.
 */
@Getter
@ToString
@Builder(builderClassName = "Builder")
public final class TopicSettingChange {
    private final String topic;
    private final String key;
    /**
     * Not sent when action is DELETE; TopicSettingTask puts null for the key instead.
     */
    private final String value;
    private final Action action;

    public enum Action {
        UPDATE,
        DELETE
    }
}
