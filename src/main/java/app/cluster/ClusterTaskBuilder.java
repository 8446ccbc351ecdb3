/*
 * Builds background tasks for one fixed cluster: build passes the stored cluster context to the
 * given factory and returns the task that the factory makes.
 */
package app.cluster;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.function.Function;

import javafx.scene.Node;

/**
 * Makes a background task that works on one cluster, from the view that starts it.
 */
public class ClusterTaskBuilder {

    private final Node view;
    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public ClusterTaskBuilder(Node view, AppContext appContext, ClusterContext clusterContext) {
        this.view = view;
        this.appContext = appContext;
        this.clusterContext = clusterContext;
    }

    /**
     * Nothing is started here; the caller runs the returned task.
     */
    public <V> BackgroundTask<V> build(Function<ClusterContext, BackgroundTask<V>> factory) {
        return factory.apply(clusterContext);
    }
}
