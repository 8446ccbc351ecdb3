/*
 * Clears every message on the selected topic after the user confirms, then runs the clear as a
 * named background job. On success it refreshes the topic through a SendDialog and shows a
 * notification; on failure it logs and shows an error dialog. The command is executable only while
 * a topic is selected and the compact-only binding holds. Two texts built from the same
 * compact-only helper supply the unavailable explanation and the badge.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;
import app.toolbar.AvailabilityTexts;
import app.toolbar.TopicBindings;
import app.topic.SendDialog;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableStringValue;
import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ClearTopicMessagesAction extends MenuCommand<ClearTopicMessagesAction>
        implements AvailabilityTexts  {

    /**
     * The same node given to the superclass. It is kept so the success handler can pass it to the
     * refresh.
     */
    private final Node dialogOwner;
    private final AppContext guiContext;
    private final DialogService dialogService;
    private final ClusterContext clusterContext;

    private final StringBinding unavailableMessage;

    private final StringBinding compactedMessage;

    public ClearTopicMessagesAction(Node topicListTable, AppContext guiContext, ClusterContext clusterContext) {
        super(topicListTable);

        this.dialogOwner = topicListTable;
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.dialogService = guiContext.dialogService();

        // Enablement follows both bindings combined with and. Either one turning false disables
        // the command.
        executable.bind(TopicBindings.topicSelectedBinding(guiContext.topicService(), clusterContext)
                .and(TopicBindings.notCompactOnlyBinding(guiContext.topicService(), clusterContext)));

        // Both texts come from one helper and differ only in the translated string. The first is
        // returned as the unavailable text, the second as the badge.
        unavailableMessage = TopicBindings.compactOnlyText(guiContext.topicService(), clusterContext, Localizer.translate("not available when cleanup.policy is compact only"));
        compactedMessage = TopicBindings.compactOnlyText(guiContext.topicService(), clusterContext, Localizer.translate("compacted topic"));
    }

    @Override
    public final ObservableStringValue unavailableText() {
        return unavailableMessage;
    }

    @Override
    public final ObservableStringValue badgeText() {
        return compactedMessage;
    }

    @Override
    public void execute() {
        // The selection is read at execution time, not at construction time, so the confirmation
        // names the topic selected now.
        DumpSettings selectedTopic = guiContext.topicService()
                .selectedTopicState(clusterContext)
                .getSelected()
                .orElse(null);

        if (selectedTopic != null) {
            // Returns a boolean. Cancelling gives false and skips the job entirely.
            var doit = dialogService.confirmWithOptions(getWindow(),
                    Localizer.translate("Clear topic %0", selectedTopic.getName()),
                    Localizer.translate("Are you sure you want to clear all messages on topic %0?", selectedTopic.getName()),
                    Localizer.translate("Clear"),
                    Localizer.translate("Cancel"));

            if (doit) {
                // join waits inside the background task, so the completion or failure of the clear
                // reaches the onSuccess or onFailure callbacks below.
                var job = BackgroundTask.of(() -> guiContext.topicAdmin().clearMessages(clusterContext, selectedTopic.getName())
                                .join())
                        .onFailure(e -> {
                            log.error("A problem occurred when trying to clear topic messages", e);
                            // The error dialog is parented to the window of this command's owner
                            // node.
                            dialogService.showExceptionWithDetail(ToolbarButtons.windowOf(getOwner()),
                                    Localizer.translate("Clear topic"),
                                    Localizer.translate("Could not clear messages on topic."),
                                    e);
                        })
                        .onSuccess(o -> {
                            new SendDialog(dialogOwner, guiContext, clusterContext, selectedTopic.getName()).refresh();
                            dialogService.showNotification( //NOSONAR
                                    String.format("%s", Localizer.translate("Topic cleared")));
                        });

                var jobName = "Clearing messages on topic " + selectedTopic.getName() + "...";
                // The name is built from the topic captured before the job starts, so it stays
                // correct if the selection changes while the job runs.
                guiContext.jobRunner().run(jobName, job);
            }
        } else {
            // With no selection only a warning is logged; the user sees nothing.
            log.warn("No topic selected");
        }
    }
}
