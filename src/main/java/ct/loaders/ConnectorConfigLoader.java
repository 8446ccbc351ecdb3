/*
 * Reads one connector's configuration from a Kafka Connect cluster in the background. It stores
 * the result in the connect model's property for that cluster, connector and connect cluster,
 * where anything bound to the property sees it. A failure is shown as an exception dialog over the
 * owner's window instead.
 */
package ct.loaders;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Map;

import javafx.scene.Node;

/**
 * Reads a connector's config in the background into the connect model.
 */
public class ConnectorConfigLoader {

    private final Node owner;
    private final AppContext context;
    private final ClusterContext clusterContext;
    private final String name;
    private final String connectCluster;

    public ConnectorConfigLoader(Node owner, AppContext context, ClusterContext clusterContext, String name,
                                 String connectCluster) {
        this.owner = owner;
        this.context = context;
        this.clusterContext = clusterContext;
        this.name = name;
        this.connectCluster = connectCluster;
    }

    /**
     * Each call starts a new read; the task runner runs it under the label "Loading connector
     * config".
     */
    public void load() {
        var model = context.getConnectModel();
        BackgroundTask<Map<String, Object>> task = BackgroundTask.of(
                () -> model.getConnectorService().getConfig(clusterContext, connectCluster, name));
        task.onSuccess(config -> model.getConnectorConfig(clusterContext, name, connectCluster).set(config));
        task.onError(e -> context.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(owner),
                Localizer.translate("Kafka Connect"), Localizer.translate("Loading the config of %0", name), e));
        context.getTaskRunner().run(owner, Localizer.translate("Loading connector config"), task, false);
    }
}
