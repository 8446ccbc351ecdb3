package ct.actions;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.consumer.offsetreset.ConsumerOffsetResetDialogView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import javafx.scene.Node;

/**
 * Opens the offset reset dialog for the selected consumer group.
 */
public class ResetConsumerOffsetsAction extends MenuCommand<ResetConsumerOffsetsAction> {

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public ResetConsumerOffsetsAction(Node owner, AppContext appContext, ClusterContext clusterContext) {
        super(owner);
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        executable.bind(appContext.getClusterData().getSelectedConsumer(clusterContext).hasSelection());
    }

    @Override
    public void execute() {
        appContext.getClusterData().getSelectedConsumer(clusterContext).get().ifPresent(group -> {
            ConsumerOffsetResetDialogView dialog = new ConsumerOffsetResetDialogView(clusterContext, group, null);
            dialog.initOwner(getWindow());
            dialog.show();
        });
    }
}
