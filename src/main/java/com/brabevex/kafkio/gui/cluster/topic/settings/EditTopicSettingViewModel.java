/*
 * Turns a topic-setting edit into a change request and runs it. updateSetting and deleteSetting
 * differ only in the action they set. Each one builds a TopicSettingChange from the topic, key and
 * value through the shared buildSetting builder. It then wraps that change in a new
 * TopicSettingTask, together with the dialog view, both contexts and the caller's callback, and
 * starts the task. The methods return nothing, so results are left to the task and the callback it
 * receives.
 */
package com.brabevex.kafkio.gui.cluster.topic.settings;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.topicconfig.TopicSettingCallback;
import ct.topicconfig.TopicSettingChange;
import ct.topicconfig.TopicSettingTask;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EditTopicSettingViewModel extends GuiPlaceholder {
     private final AppContext context;
     private final ClusterContext clusterContext;
    private final List<Validator> validators = new ArrayList<>();
    private CompositeValidator validator;

    public EditTopicSettingViewModel(AppContext context, ClusterContext clusterContext) {
        // A null application context fails here; the cluster context is stored as given and passed
        // to each task.
        this.context = Objects.requireNonNull(context);
        this.clusterContext = clusterContext;
        this.validator = new CompositeValidator();
    }

    public final void updateSetting(EditTopicSettingView modalView,
                                    String topicName,
                                    String settingKey,
                                    String settingValue,
                                    TopicSettingCallback callback) {


        TopicSettingChange settingDto = buildSetting(topicName, settingKey, settingValue)
                .action(TopicSettingChange.Action.UPDATE)
                .build();

        // A fresh task is created and started for every confirmed update; no task is reused across
        // calls.
        TopicSettingTask loc =
                         new TopicSettingTask(modalView, context,
                        this.clusterContext,
                         settingDto,
                        callback);
        loc.start();

    }

    /**
     * Shared by both operations so that update and delete carry topic, key and value in the same
     * way; callers add the action and call build.
     */
    private static TopicSettingChange.Builder buildSetting(String topicName, String settingKey, String settingValue) {
        return TopicSettingChange.builder()
                .topic(topicName)
                .key(settingKey)
                .value(settingValue);
    }

    public final void deleteSetting(EditTopicSettingView modalView,
                                String topicName,
                                String settingKey,
                                String settingValue,
                                TopicSettingCallback callback) {

        // Same request as an update except for the DELETE action; the value text is still
        // included.
        TopicSettingChange settingDto =
                buildSetting(topicName, settingKey, settingValue)
                        .action(TopicSettingChange.Action.DELETE)
                        .build();

        TopicSettingTask loc = new TopicSettingTask(modalView, context,
                this.clusterContext,
                settingDto,
                callback);
        loc.start();

    }
}
