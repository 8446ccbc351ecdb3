/*
 * A BaseDialog base that stores the ClusterContext it was built for, so subclasses can reach that
 * cluster; the protected constructor leaves creation to subclasses and this package.
 */
package com.brabevex.kafkio.gui.cluster;

import com.brabevex.kafkio.gui.util.BaseDialog;
import com.brabevex.kafkio.model.cluster.ClusterContext;

/**
 * A dialog that works on one cluster.
 *
 * @param <T> the dialog's result
 */
public class ClosableClusterDialog<T> extends BaseDialog<T> {

    protected final ClusterContext clusterContext;

    protected ClosableClusterDialog(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
    }
}
