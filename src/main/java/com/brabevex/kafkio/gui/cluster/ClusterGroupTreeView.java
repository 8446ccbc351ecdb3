package com.brabevex.kafkio.gui.cluster;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

/**
 * The configured Kafka clusters. Until cluster connections can be configured, an empty list that
 * says so.
 */
public class ClusterGroupTreeView extends BorderPane {

    private final ListView<String> clusters = new ListView<>();

    public ClusterGroupTreeView(AppContext context) {
        getStyleClass().add("cluster-group-tree");
        clusters.setPlaceholder(new Label(Localizer.translate("No Kafka clusters configured yet.")));
        setCenter(clusters);
    }
}
