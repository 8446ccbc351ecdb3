package app.topic;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * PROVISIONAL (helper "messages"): issue 7's topic refresher; until it lands, only notes the
 * refresh the produce dialog asks for, as there is no topic list to update.
 */
@Slf4j
public class SendDialog {

    private final String topicName;

    public SendDialog(Node owner, AppContext context, ClusterContext cluster, String topicName) {
        this.topicName = topicName;
    }

    public void refresh() {
        log.debug("Topic {} to be read again", topicName);
    }

    /**
     * Reads the topic again, so the list shows its new message count.
     */
    public void show(Node owner) {
        refresh();
    }
}
