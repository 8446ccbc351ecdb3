/*
 * Stacks a dialog header box with an optional cluster-colour triangle in its top-left corner; each
 * overload first removes all current children.
 */
package com.brabevex.kafkio.gui.util;

import com.brabevex.common.javafx.gui.CtDialogStageHeaderBox;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Shape;

public class KafkioCtStageHeaderBox extends StackPane {

    private CtDialogStageHeaderBox header;

    public void setContent(ClusterContext clusterContext, CtDialogStageHeaderBox headerBox) {
        getChildren().clear();
        header = headerBox;
        getChildren().add(header);
        addClusterIndicator(clusterContext);
    }

    public void setContent(ClusterContext clusterContext, HBox headerContent) {
        getChildren().clear();
        // Builds a new header around the given content and styles it as an info bar.
        header = new CtDialogStageHeaderBox();
        header.setContent(headerContent);
        header.getStyleClass().addAll("message-top-bar", "info-section");
        getChildren().add(header);
        addClusterIndicator(clusterContext);
    }

    /**
     * Needs a prior setContent call; until then the header field is null and this throws
     * NullPointerException.
     */
    public ToggleButton getAlwaysOnTopToggleButton() {
        return header.getAlwaysOnTopToggleButton();
    }

    private void addClusterIndicator(ClusterContext clusterContext) {
        final Shape clusterTriangle;
        // No triangle is added when the context is null or has no colour.
        if ((clusterTriangle = ClusterIndicators.createClusterTriangle(clusterContext)) != null) {
            StackPane.setAlignment(clusterTriangle, Pos.TOP_LEFT);
            getChildren().add(clusterTriangle);
        }
    }
}
