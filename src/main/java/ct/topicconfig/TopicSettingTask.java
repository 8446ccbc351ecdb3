/*
 * Runs one TopicSettingChange as a background alterConfigs call on the topic admin, with the edit
 * view as the runner's owner. Success shows a notification naming the key and then calls
 * settingChanged. Failure logs the change and calls settingFailed, leaving any message for the
 * user to the callback.
 */
package ct.topicconfig;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.settings.EditTopicSettingView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Applies a topic setting change on the cluster in the background, masking the edit dialog, and
 * tells the callback the outcome.
 */
@Slf4j
public class TopicSettingTask {

    private final EditTopicSettingView view;
    private final AppContext context;
    private final ClusterContext cluster;
    private final TopicSettingChange change;
    private final TopicSettingCallback callback;

    public TopicSettingTask(EditTopicSettingView view, AppContext context, ClusterContext cluster,
                            TopicSettingChange change, TopicSettingCallback callback) {
        this.view = view;
        this.context = context;
        this.cluster = cluster;
        this.change = change;
        this.callback = callback;
    }

    public void start() {
        // HashMap accepts the null value put for a DELETE change, which Map.of would reject. For
        // example, deleting key retention.ms sends {retention.ms=null}, while an update sends its
        // value.
        Map<String, String> values = new HashMap<>();
        values.put(change.getKey(), change.getAction() == TopicSettingChange.Action.DELETE ? null : change.getValue());
        var task = BackgroundTask.of(() -> {
                    context.topicAdmin().alterConfigs(cluster, change.getTopic(), values);
                    // Returns the change only so onSuccess receives a value; both callbacks use
                    // the captured change, not c.
                    return change;
                })
                .onSuccess(c -> {
                    // The notification wording follows the action, cleared for DELETE and updated
                    // for UPDATE, and always names the key.
                    context.getDialogService().showNotification(change.getAction() == TopicSettingChange.Action.DELETE
                            ? Localizer.translate("Topic setting %0 cleared", change.getKey())
                            : Localizer.translate("Topic setting %0 updated", change.getKey()));
                    callback.settingChanged(change);
                })
                .onError(e -> {
                    log.error("Could not change topic setting {}", change, e);
                    callback.settingFailed(change, e);
                });
        context.getTaskRunner().run(view, Localizer.translate("Changing topic setting..."), task, false);
    }
}
