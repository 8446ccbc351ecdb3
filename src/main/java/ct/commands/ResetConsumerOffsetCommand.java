/*
 * Opens the offset reset dialog for the consumer group selected in this Kafka cluster and passes
 * the topic through unchanged. The command is enabled only while a group is selected.
 */
package ct.commands;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.consumer.offsetreset.ConsumerOffsetResetDialogView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import javafx.scene.Node;

/**
 * Opens the offset reset dialog for the selected consumer group, locked to one topic (any of its
 * topics when null).
 */
public class ResetConsumerOffsetCommand extends MenuCommand<ResetConsumerOffsetCommand> {

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final String topic;

    public ResetConsumerOffsetCommand(Node owner, AppContext appContext, ClusterContext clusterContext, String topic) {
        super(owner);
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.topic = topic;
        executable.bind(appContext.getClusterData().getSelectedConsumer(clusterContext).hasSelection());
    }

    @Override
    public void execute() {
        // The selection is read again at execute time, and an empty one opens nothing.
        appContext.getClusterData().getSelectedConsumer(clusterContext).get().ifPresent(group -> {
            ConsumerOffsetResetDialogView dialog = new ConsumerOffsetResetDialogView(clusterContext, group, topic);
            // The dialog is owned by the command's window.
            dialog.initOwner(getWindow());
            dialog.show();
        });
    }
}
