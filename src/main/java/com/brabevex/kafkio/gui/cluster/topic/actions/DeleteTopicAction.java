/*
 * Deletes the topic currently selected for one cluster, as a menu command, after the user
 * confirms. execute reads the selection from the shared cluster state and asks for confirmation.
 * It then hands the task runner a background task that awaits the admin service's deletion. A true
 * result removes the topic from the cluster state and shows a notification; a false result or a
 * failure shows a dialog instead. Whether the command can run follows a topic-selection binding
 * set up in the constructor.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.binding.SelectionBindings;
import app.command.MenuCommand;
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
public class DeleteTopicAction extends MenuCommand<DeleteTopicAction> {
  private final Node parentNode;
  private final AppContext appContext;
  private final DialogService dialogService;
  private final ClusterContext clusterContext;

  public DeleteTopicAction(Node parentNode, AppContext appContext, ClusterContext clusterContext) {
    super(parentNode);
    this.parentNode = parentNode;
    this.appContext = appContext;
    this.clusterContext = clusterContext;

    this.dialogService = appContext.getDialogService();

    // Ties the command's executable flag to the topic selection for this cluster in the shared
    // cluster state.
    this.executable.bind(SelectionBindings.topicSelected(appContext.getClusterState(), clusterContext));
  }

  @Override
  public void execute() {
    // The selection is read once and captured, so the task and its callbacks keep working on this
    // topic even if another one is selected meanwhile.
    DumpSettings selectedTopic =
        appContext.getClusterState().getTopicSelection(clusterContext).getOptional().orElse(null);
    if (selectedTopic != null) {
      // Nothing happens unless the user picks the Delete option; cancelling returns without a log
      // entry.
      if (dialogService.confirmWithOptions(
          getWindow(),
          Localizer.translate("Delete topic %0", selectedTopic.getTopicName()),
          Localizer.translate("Are you sure you want to delete topic %0?", selectedTopic.getTopicName()),
          Localizer.translate("Delete"),
          Localizer.translate("Cancel"))) {
        // The blocking await runs inside the task handed to the task runner below, not in execute
        // itself.
        BackgroundTask task =
            BackgroundTask.of(
                    () ->
                        appContext
                            .getAdminService()
                            .deleteTopic(clusterContext, selectedTopic.getTopicName())
                            .await())
                .onFailure(
                    ex -> {
                      log.error("A problem occurred when trying to delete topic", ex);
                      dialogService.showExceptionWithDetail(
                          ToolbarButtons.windowOf(parentNode),
                          Localizer.translate("Delete topic"),
                          Localizer.translate("Could not delete topic."),
                          ex);
                    })
                .onSuccess(
                    res -> {
                      // The result value is cast to Boolean: true drops the topic from the local
                      // cluster state; false leaves the local state unchanged and only warns that
                      // the topic may still exist.
                      if ((Boolean) res.getValue()) {
                        appContext.getClusterState().removeTopic(clusterContext, selectedTopic.getTopicName());
                        dialogService.showNotification(String.format("%s", Localizer.translate("Deleted topic")));
                      } else {
                        dialogService.showError(
                            ToolbarButtons.windowOf(parentNode),
                            Localizer.translate("Delete topic possible failure"),
                            Localizer.translate("Topic may have not been deleted as it was still present even after deletion. On some cloud deployments, it can take a short amount of additional time to be reflected, please refresh to verify."));
                      }
                    });
        String msg = "Deleting topic " + selectedTopic.getTopicName() + "...";
        // The task is started only here, after both callbacks are attached; the message labels the
        // running task.
        appContext.getTaskRunner().run(msg, task);
      }
      return;
    }
    // Reached only when no topic is selected.
    log.warn("No topic selected");
  }
}
