/*
 * Keeps an observable settings list in step with one topic's configuration. reload reads the
 * entries on a background task and replaces the whole list content on success; errors are logged
 * and shown in a dialog over the view's window. As a TopicSettingCallback, it reloads after every
 * successful setting change, so the list shows the values the broker now reports. A failed change
 * only shows an error dialog and leaves the list as it was. The list is passed in, so whoever else
 * holds it sees each reload.
 */
package app.topic;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.TopicsView;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.topicconfig.TopicSettingCallback;
import ct.topicconfig.TopicSettingChange;

import javafx.collections.ObservableList;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads the settings of one topic into its settings list, again after each change made to them.
 */
@Slf4j
public class SettingsController implements TopicSettingCallback {

    private final TopicsView view;
    private final AppContext context;
    private final ClusterContext cluster;
    private final DumpSettings topic;
    /**
     * Shared with the caller, who keeps the reference and observes it; this class only ever
     * replaces its content.
     */
    private final ObservableList<TopicSetting> settings;

    public SettingsController(TopicsView view, AppContext context, ClusterContext cluster, DumpSettings topic,
                              ObservableList<TopicSetting> settings) {
        this.view = view;
        this.context = context;
        this.cluster = cluster;
        this.topic = topic;
        this.settings = settings;
    }

    public void reload() {
        // The settings come back already sorted by name, so the list shows them in that order.
        var task = BackgroundTask.of(() -> context.topicAdmin().settings(cluster, topic.getName()))
                .onSuccess(settings::setAll)
                .onError(e -> {
                    log.error("Could not read the settings of topic {}", topic.getName(), e);
                    context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(view),
                            Localizer.translate("Topic settings"),
                            Localizer.translate("Could not read the settings of topic %0.", topic.getName()), e);
                });
        context.getTaskRunner().submit(task);
    }

    @Override
    public void settingChanged(TopicSettingChange change) {
        // The change itself is not applied to the list; the whole list is read again from the
        // cluster instead.
        reload();
    }

    @Override
    public void settingFailed(TopicSettingChange change, Exception error) {
        // No reload here: the list keeps showing the last values read, which still match the
        // broker after a refused change.
        context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(view),
                Localizer.translate("Topic setting"),
                Localizer.translate("Could not change setting %0 of topic %1.", change.getKey(), change.getTopic()), error);
    }
}
