/*
 * Static helpers that set layout constraints on a node so it stretches to fill whatever pane holds
 * it.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class LayoutHelper {

    /**
     * Lets the node take all the room its parent offers: unbounded max size for a Region,
     * anchors on all edges in an AnchorPane, and ALWAYS grow in a VBox or HBox. The constraints
     * are set whatever the current parent is, so they also apply once the node is added.
     */
    public static void fillAvailableSpace(final Node node) {
        if (node instanceof Region region) {
            // Without an unbounded max size a Region is capped at its preferred size and does not
            // stretch despite the grow priorities.
            region.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        }
        anchorToEdges(node);
        VBox.setVgrow(node, Priority.ALWAYS);
        HBox.setHgrow(node, Priority.ALWAYS);
    }

    /**
     * Anchors the node to all four edges of its AnchorPane.
     */
    public static void anchorToEdges(final Node node) {
        // Zero anchors pin each edge to the pane's edge, so the pane sizes the node to its own
        // size.
        AnchorPane.setTopAnchor(node, 0.0);
        AnchorPane.setRightAnchor(node, 0.0);
        AnchorPane.setBottomAnchor(node, 0.0);
        AnchorPane.setLeftAnchor(node, 0.0);
    }
}
