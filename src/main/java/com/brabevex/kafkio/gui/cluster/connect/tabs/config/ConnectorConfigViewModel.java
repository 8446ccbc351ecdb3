package com.brabevex.kafkio.gui.cluster.connect.tabs.config;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.cluster.connect.popup.ConnectorConfigWindowView;
import com.brabevex.kafkio.gui.common.JsonUtils;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.EditConnectorCommand;
import ct.loaders.ConnectorConfigLoader;

import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.Subscription;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Keeps the selected connector's config as JSON text for the config tab. It re-targets whenever
 * the selected connector changes.
 */
@Slf4j
public class ConnectorConfigViewModel extends GuiPlaceholder {
    private final ConsumerGroupHolder<ConnectorDTO> connectorObservable;
    @Getter
    private final StringProperty configText = new SimpleStringProperty("");
    private final ConnectorConfigTabView view;
    private String connectorType;
    private String connectorName;
    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    private ObjectProperty<Map<String, Object>> configProperty;
    private Subscription configSubscription;

    public ConnectorConfigViewModel(ConnectorConfigTabView view, ClusterContext clusterContext, AppContext guiContext) {
        this.view = view;
        this.connectorObservable = guiContext.getConnectModel().getSelectedConnector(clusterContext);
        this.clusterContext = clusterContext;
        this.guiContext = guiContext;

        // An empty Optional leaves the previous config text, name and connect cluster unchanged.
        // connectorType holds the connector's connect cluster, which keys its config.
        this.connectorObservable.subscribe(optionalConnector -> {
            if (optionalConnector.isPresent()) {
                ConnectorDTO connector = optionalConnector.get();
                this.configProperty = guiContext.getConnectModel().getConnectorConfig(clusterContext,
                        connector.getName(), connector.getClusterName());
                this.connectorName = connector.getName();
                this.connectorType = connector.getClusterName();

                // Drops the listener on the previous connector's config, so late updates to it
                // cannot overwrite the text of the newly selected one.
                if (this.configSubscription != null) {
                    this.configSubscription.unsubscribe();
                }

                // Null or empty configs clear the text, so it never shows another connector's
                // config until a real config arrives.
                this.configSubscription = configProperty.subscribe(config -> {
                    // Show JSON for a non-empty config, otherwise clear the text
                    if (config != null && !config.isEmpty()) {
                        String jsonText = JsonUtils.toJsonString(config);
                        configText.set(jsonText);
                    } else {
                        configText.set("");
                    }
                });

                // Load the config if it is not loaded yet
                if (configProperty.get().isEmpty()) {
                    // An empty map counts as "not loaded". The loader starts only in that case,
                    // and get() must not return null here.
                    new ConnectorConfigLoader(view, guiContext, clusterContext, connector.getName(),
                            connector.getClusterName()).load();
                }
            }
        });
    }

    /**
     * Passes whatever configText holds now. That can be "" before any load or while a load is
     * pending.
     */
    public final void openConfigWindow(ConnectorConfigTabView source) {
        var infoView = guiContext.getViewFactory().create(ConnectorConfigWindowView.class, guiContext, clusterContext,
                connectorType, connectorName, configText.get())
                .owner(source);

        guiContext.getWindowManager().show(infoView);
    }

    public final void editConfig(ConnectorConfigTabView source) {
        // Uses UPDATE mode, the same as the table's Edit menu item.
        var runner = new EditConnectorCommand(source, guiContext, clusterContext, EditConnectorCommand.Mode.UPDATE);
        runner.execute();
    }
}
