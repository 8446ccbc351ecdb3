/*
 * Keeps an application-wide, bounded list of health messages built from cluster statistics events.
 * The static initializer registers a listener with the event bus once, when the class is first
 * initialized. Each stats event is handed to the JavaFX thread, turned into a batch of messages
 * and appended to the shared static list, which views observe.
 */
package com.brabevex.kafkio.gui.health;

import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.common.util.Events;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStats;
import com.brabevex.kafkio.logic.kafka.pt.model.ClusterStatus;
import com.google.common.eventbus.Subscribe;

import ct.events.StatsEvents;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.Getter;

public class ClusterHealthMonitor extends GuiPlaceholder {
  @Getter private static final ObservableList<HealthMessage> messages = FXCollections.observableArrayList();

  static {
    Events.register(new StatsListener());
  }

  private static final class StatsListener {
    private StatsListener() {}

    @Subscribe
    public final void handleStatsUpdatedEvent(StatsEvents.StatsUpdatedEvent event) {
      FxRunner.runOnFxThread(() -> updateMessages(event));
    }

    private static String statusStyle(ClusterStats stats, String kind) {
      // Returns kind only for a healthy snapshot, meaning stats are present, there is no error and
      // the status is ONLINE; otherwise it returns "error". When kind is null, the healthy case
      // adds no extra style class.
      return stats != null && stats.getError() == null && stats.getStatus().equals(ClusterStatus.ONLINE) ? kind : "error";
    }

    private void updateMessages(StatsEvents.StatsUpdatedEvent event) {
      synchronized (ClusterHealthMonitor.messages) {
        final List<HealthMessage> newMessages;
        final ClusterStats stats = event.getStats();
        (newMessages = new ArrayList<>()).add(HealthMessage.create(""));
        if (stats != null) {
          ClusterStats statsCopy = stats;
          newMessages.add(HealthMessage.create(stats.getCluster().getClusterProperties().getName()));
          newMessages.add(HealthMessage.create("Status: " + stats.getStatus(),
              statusStyle(stats, "success")));
          newMessages.add(HealthMessage.create("Last error: " + (stats.getError() != null ?
              (stats.getError().getMessage()) : "none"),
              statusStyle(stats, null)
          ));
          newMessages.add(HealthMessage.create("Controller ID: " + (stats.getClusterDescription() != null && statsCopy.getClusterDescription().getController() != null
              ? String.valueOf(statsCopy.getClusterDescription().getController().id()) : "unknown")));
          newMessages.add(HealthMessage.create("Topics (visible): " + stats.getTopics().size()));
        } else {
          newMessages.add(HealthMessage.create("No statistics available", "error"));
        }

        // keep at most 500 messages, dropping the oldest
        final int overLength;
        // Trims before appending so the list never exceeds 500 entries: with 498 stored and a
        // batch of 6, overLength is 504, so the 4 oldest are removed, leaving 494 plus 6.
        if ((overLength = ClusterHealthMonitor.messages.size() + newMessages.size()) > 500) {
          messages.remove(0, overLength - 500);
        }
        messages.addAll(newMessages);
      }
    }
  }
}
