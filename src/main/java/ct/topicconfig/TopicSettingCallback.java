/*
 * Receives a TopicSettingTask's result: settingChanged on success, or settingFailed with the
 * exception.
 */
package ct.topicconfig;

/**
 * Told the outcome of a change to a topic setting.
 */
public interface TopicSettingCallback {

    void settingChanged(TopicSettingChange change);

    void settingFailed(TopicSettingChange change, Exception error);
}
