/*
 * The fourth argument, passed as null, is the only difference from ResetConsumerOffsetCommand;
 * everything else is inherited.
 */
package ct.actions;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.ResetConsumerOffsetCommand;

import javafx.scene.Node;

/**
 * Opens the offset reset dialog for the selected consumer group, with any of its topics.
 */
public class ResetConsumerOffsetsAction extends ResetConsumerOffsetCommand {

    public ResetConsumerOffsetsAction(Node owner, AppContext appContext, ClusterContext clusterContext) {
        super(owner, appContext, clusterContext, null);
    }
}
