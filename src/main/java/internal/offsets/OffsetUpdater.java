/*
 * Keeps the cluster and group of a consumer group whose offsets changed; run passes them, with the
 * given region, to RefreshConsumerCommand.refresh, which reads that group again.
 */
package internal.offsets;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.RefreshConsumerCommand;

import javafx.scene.layout.Region;

/**
 * Reads a consumer group again after its offsets changed, so its row and tabs show the new lag.
 */
public class OffsetUpdater {

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final String groupId;

    public OffsetUpdater(AppContext appContext, ClusterContext clusterContext, String groupId) {
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.groupId = groupId;
    }

    public void run(Region region) {
        RefreshConsumerCommand.refresh(appContext, clusterContext, region, groupId);
    }
}
