/*
 * Opens the search-and-dump window for one topic as a menu command, keeping at most one such
 * window per action instance. A new window is created through the view factory when none exists or
 * the last one is no longer showing; otherwise the open window is brought to the front.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.gui.cluster.topic.messages.TopicMessagesTabView;
import com.brabevex.kafkio.gui.cluster.topic.messages.dump.TopicSearchDumpView;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TopicSearchDumpAction extends MenuCommand<TopicSearchDumpAction> {
  private final AppContext appContext;
  private final ClusterContext clusterContext;
  private final DumpSettings topic;
  private final ConsumerClient kafkaClient;
  /**
   * The window from the last execute; null until the first call.
   */
  private TopicSearchDumpView dumpView;

  public TopicSearchDumpAction(
      TopicMessagesTabView parentNode,
      AppContext appContext,
      ClusterContext clusterContext,
      DumpSettings topic,
      ConsumerClient kafkaClient) {
    super(parentNode);
    this.appContext = appContext;
    this.clusterContext = clusterContext;
    this.topic = topic;
    this.kafkaClient = kafkaClient;
  }

  @Override
  public void execute() {
    // A closed window is replaced by a new one rather than reopened, so its earlier state is not
    // carried over.
    if (dumpView == null || !dumpView.isShowing()) {
      dumpView =
          appContext
              .getViewFactory()
              .createStage(
                  getWindow(),
                  TopicSearchDumpView.class,
                  appContext,
                  clusterContext,
                  topic,
                  kafkaClient);
      appContext.getDialogService().showWindow(dumpView);
    } else {
      WindowHelper.bringToFront(dumpView);
    }
  }
}
