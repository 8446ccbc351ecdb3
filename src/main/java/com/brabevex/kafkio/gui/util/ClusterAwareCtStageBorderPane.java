/*
 * Border pane for cluster-scoped dialog stages: it wraps the inherited header box in a header that
 * can carry the cluster's colour triangle, and places that wrapper on top.
 */
package com.brabevex.kafkio.gui.util;

import com.brabevex.common.javafx.gui.CtDialogStageBorderPane;
import com.brabevex.kafkio.model.cluster.ClusterContext;

public abstract class ClusterAwareCtStageBorderPane extends CtDialogStageBorderPane {

    protected final ClusterContext clusterContext;

    public ClusterAwareCtStageBorderPane(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        final KafkioCtStageHeaderBox stageHeader = new KafkioCtStageHeaderBox();
        stageHeader.setContent(clusterContext, headerBox);
        setTop(stageHeader);
    }
}
