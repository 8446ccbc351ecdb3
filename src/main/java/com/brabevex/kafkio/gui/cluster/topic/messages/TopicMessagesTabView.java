package com.brabevex.kafkio.gui.cluster.topic.messages;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Placeholder until the messages tab is written (issue 8): says it is not available yet.
 */
public class TopicMessagesTabView extends StackPane implements Cleanable {

    public TopicMessagesTabView(ClusterContext clusterContext, DumpSettings topic) {
        getChildren().add(new Label(Localizer.translate("not available yet")));
    }

    @Override
    public void cleanupToClose() {
        // nothing to clean up
    }
}
