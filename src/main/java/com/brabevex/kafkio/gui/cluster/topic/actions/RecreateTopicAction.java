/*
 * Re-creates the selected topic. A choice dialog built around a RecreateTopicChoiceNode decides
 * whether dynamic topic configs are carried over. Unless the choice is CANCELLED, a named
 * background job runs the re-create. On success it refreshes the topic through a SendDialog and
 * notifies; on failure it logs and shows an error dialog. The command is enabled only while a
 * topic is selected.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;
import app.toolbar.TopicBindings;
import app.topic.SendDialog;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RecreateTopicAction extends MenuCommand<RecreateTopicAction> {

    private final Node dialogOwner;
    private final AppContext guiContext;
    private final DialogService dialogService;
    private final ClusterContext clusterContext;

    public RecreateTopicAction(Node node, AppContext guiContext, ClusterContext clusterContext) {
        super(node);

        this.dialogOwner = node;
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.dialogService = guiContext.dialogService();

        executable.bind(TopicBindings.topicSelectedBinding(guiContext.topicService(), clusterContext));
    }

    @Override
    public void execute() {
        DumpSettings selectedTopic = guiContext.topicService()
                .selectedTopicState(clusterContext)
                .getSelected()
                .orElse(null);

        if (selectedTopic != null) {
            // The tile both shows the options and supplies the chosen value through
            // choiceTile::choice. The result is cast to the option enum.
            final var choiceTile = new RecreateTopicChoiceNode(selectedTopic.getName());
            var option = (RecreateTopicOption) dialogService.chooseRecreateTopic(getWindow(),
                    Localizer.translate("Re-create topic %0", selectedTopic.getName()),
                    choiceTile,
                    Localizer.translate("Re-create"),
                    Localizer.translate("Cancel"),
                    choiceTile::choice);

            if (!RecreateTopicOption.CANCELLED.equals(option)) {
                // True only for INCLUDE_DYNAMIC_TOPIC_CONFIGS; DO_NOT_INCLUDE_ANY_CONFIGS passes
                // false to recreate.
                var doit = option == RecreateTopicOption.INCLUDE_DYNAMIC_TOPIC_CONFIGS;

                // join keeps the task running until the re-create completes, so failures reach
                // onFailure.
                var job = BackgroundTask.of(() -> guiContext.topicAdmin().recreate(clusterContext, selectedTopic.getName(), doit)
                                .join())
                        .onFailure(e -> {
                            log.error("A problem occurred when trying to re-create topic", e);
                            dialogService.showExceptionWithDetail(
                                    ToolbarButtons.windowOf(getOwner()),
                                    Localizer.translate("Re-create topic"),
                                    Localizer.translate("Could not re-create topic."), e);
                        })
                        .onSuccess(o -> {
                            // Uses the topic name captured before the job, not the selection at
                            // completion time.
                            new SendDialog(dialogOwner, guiContext, clusterContext, selectedTopic.getName()).refresh();
                            dialogService.showNotification( //NOSONAR
                                    String.format("%s", Localizer.translate("Topic successfully re-created!")));
                        });

                var jobName = "Re-creating topic " + selectedTopic.getName() + "...";
                guiContext.jobRunner().run(jobName, job);
            }
        } else {
            log.warn("No topic selected");
        }
    }
}
