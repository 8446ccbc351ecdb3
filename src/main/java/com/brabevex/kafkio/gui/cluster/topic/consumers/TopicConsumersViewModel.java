/*
 * Holds the consumer groups of one topic for the topic-consumers view and keeps the cluster-wide
 * consumer selection for the cluster. refreshConsumers replaces the whole list with a background
 * fetch of all consumers of the topic. A listener on the cluster's consumer-group list reacts to
 * single-group removals that touch a shown group. It re-fetches just that group, then replaces its
 * entry, appends it or removes it. selectTopic maps a group id onto the shared selection that the
 * view's lower tabs read.
 */
package com.brabevex.kafkio.gui.cluster.topic.consumers;

import app.admin.AdminService;
import app.cluster.ClusterTaskBuilder;
import app.consumer.ConsumerService;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicConsumer;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TopicConsumersViewModel extends GuiPlaceholder {
  private final DialogService dialogService;
  private final ConsumerService consumerService;
  private final AppContext appContext;
  private final ClusterContext clusterContext;
  private final DumpSettings topic;
  /**
   * Exposed to the view through getConsumers; every mutation happens in an onSuccess callback of a
   * background task.
   */
  private final ListProperty<TopicConsumer> consumers =
      new SimpleListProperty<>(FXCollections.observableArrayList());
  private final AdminService consumerGroupService;
  // strong reference, the cluster's group list only holds the weak wrapper
  private ListChangeListener<ConsumerGroup> grpChangeListener;
  private WeakListChangeListener<? super ConsumerGroup> weakListener;

  public TopicConsumersViewModel(
      TopicConsumersTabView view,
      ClusterContext clusterContext,
      DumpSettings topic,
      AppContext appContext) {
    this.appContext = Objects.requireNonNull(appContext);
    this.dialogService = Objects.requireNonNull(appContext.getDialogService());
    this.consumerService = Objects.requireNonNull(appContext.getConsumerService());
    this.consumerGroupService = appContext.getAdminService();
    this.clusterContext = clusterContext;
    this.topic = topic;

    // Clears the cluster-wide consumer selection for this cluster when the model is created.
    selectTopic(null);
    grpChangeListener = change -> {
      // Snapshot of the group ids shown now, rebuilt on each notification.
      Set<String> topicNames =
          consumers.getValue().stream().map(TopicConsumer::getGroupId).collect(Collectors.toSet());

      // only single removals are handled
      boolean affected = false;
      // Advances to the first sub-change only; later sub-changes in the same notification are not
      // examined.
      change.next();
      String topicName = null;
      // Example: a change removing only group "g1" while "g1" is shown sets topicName to "g1". A
      // change removing "g1" and "g2" together is skipped even if both are shown.
      if (change.getRemoved().size() == 1) {
        for (ConsumerGroup removed : change.getRemoved()) {
          if (topicNames.contains(removed.getGroupId())) {
            topicName = removed.getGroupId();
            affected = true;
            break;
          }
        }
      }
      // topicName is non-null whenever affected is true, so isEmpty is reached only then; an empty
      // group id triggers no fetch.
      if (affected && !topicName.isEmpty()) {
        String topicNameFinal = topicName;
        BackgroundTask task =
            BackgroundTask.of(
                    () ->
                        consumerGroupService
                            .fetchTopicConsumer(clusterContext, topic.getTopicName(), topicNameFinal)
                            .await()
                            .getValue())
                .onFailure(
                    ex -> {
                      log.error(ex.getMessage(), ex);
                      appContext
                          .getDialogService()
                          .showException(
                              ToolbarButtons.windowOf(view),
                              Localizer.translate( "Error retrieving topic consumer."),
                              ex);
                    })
                .onSuccess(
                    consumersResult -> {
                      // A non-null result replaces the entry with the same group id in place,
                      // keeping its row position, and the callback returns there. If no entry
                      // matches, the result is appended. A null result removes that group's entry.
                      // The notification below is reached only after an append or a removal.
                      List<TopicConsumer> toReplaceWithTopic =
                          consumers.get();
                      if (consumersResult != null) {
                        for (int i = 0; i < toReplaceWithTopic.size(); i++) {
                          if (toReplaceWithTopic
                              .get(i)
                              .getGroupId()
                              .equals(consumersResult.getGroupId())) {
                            toReplaceWithTopic.set(i, consumersResult);
                            return;
                          }
                        }
                        consumers.add(consumersResult);
                      } else {
                        toReplaceWithTopic.removeIf(
                            topicWithDt -> topicWithDt.getGroupId().equals(topicNameFinal));
                      }
                      appContext
                          .getDialogService()
                          .showNotification(Localizer.translate("Refreshed 1 topic consumers"));
                    });
        appContext.getTaskRunner().run("Retrieving topic consumers overview...", task, true);
      }
    };
    // Registration goes through the weak wrapper so the cluster list does not keep this model
    // alive; if the strong field were dropped, the listener could be collected and updates would
    // stop without notice.
    this.weakListener = new WeakListChangeListener<>(grpChangeListener);
    appContext.getClusterData().getConsumers(clusterContext).addListener(weakListener);
  }

  /**
   * Fetches every consumer of the topic in a task built by ClusterTaskBuilder and replaces the
   * list's contents on success. For example, three results show "Found 3 topic consumers". A
   * failure leaves the current list untouched and shows an exception dialog.
   */
  public final void refreshConsumers(TopicConsumersTabView view) {
    BackgroundTask task =
        new ClusterTaskBuilder(view, appContext, clusterContext)
            .build(
                connectGroups ->
                    BackgroundTask.of(
                        () ->
                            consumerGroupService
                                .fetchTopicConsumers(clusterContext, topic.getTopicName())
                                .await()
                                .getValue()))
            .onFailure(
                ex -> {
                  log.error(ex.getMessage(), ex);
                  appContext
                      .getDialogService()
                      .showException(
                          ToolbarButtons.windowOf(view),
                          Localizer.translate("Error retrieving topic consumers list."),
                          ex);
                })
            .onSuccess(
                consumersList -> {
                  // setAll replaces the contents in a single change, so the view's mapped,
                  // filtered and sorted lists update once.
                  consumers.setAll(consumersList);
                  appContext
                      .getDialogService().showNotification(Localizer.translate("Found %0 topic consumers", consumersList.size()));
                });
    appContext.getTaskRunner().run("Retrieving topic consumers overview...", task, true);
  }

  public final ObservableList<TopicConsumer> getConsumers() {
    return consumers.get();
  }

  /**
   * Despite its name this returns the cluster's consumer-group list, the same list the removal
   * listener watches.
   */
  private ObservableList<ConsumerGroup> getTopics() {
    return appContext.getClusterData().getConsumers(clusterContext);
  }

  /**
   * Takes a group id. The first group with an equal id becomes the cluster's selected consumer. A
   * null or unknown id, such as "x" with no group "x", clears the selection.
   */
  public final void selectTopic(String topicName) {
    Optional<ConsumerGroup> selectTopic =
        getTopics().stream().filter(tp -> tp.getGroupId().equals(topicName)).findFirst();
    if (selectTopic.isPresent()) {
      appContext.getClusterData().setSelectedConsumer(clusterContext, selectTopic.get());
    } else {
      appContext.getClusterData().setSelectedConsumer(clusterContext, null);
    }
  }

  /**
   * The holder read by the view's lower tabs and watched for hasSelection.
   */
  public final ConsumerGroupHolder<ConsumerGroup> getTopicSelection() {
    return appContext.getClusterData().getSelectedConsumer(clusterContext);
  }
}
