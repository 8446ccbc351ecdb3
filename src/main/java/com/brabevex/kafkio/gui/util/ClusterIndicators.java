/*
 * Static helpers that turn a cluster's configured colour text into a JavaFX paint and into a small
 * triangle with a tooltip, which panes use as a cluster marker.
 */
package com.brabevex.kafkio.gui.util;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import java.util.Objects;

import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.util.Duration;

public final class ClusterIndicators {

    public static String getClusterColorText(ClusterContext clusterContext) {
        // Blank colour text becomes null, so callers test a single value for "no colour".
        return Strings.emptyToNull(clusterContext.getClusterProperties().getColor());
    }

    public static Color getClusterPaint(ClusterContext clusterContext) {
        final String clusterColorText;
        // The colour is read from the parent context. Color.web parses CSS colour strings and
        // throws IllegalArgumentException on text it cannot parse.
        if (null != (clusterColorText = getClusterColorText(Objects.requireNonNull(clusterContext).getParent()))) {
            return Color.web(clusterColorText);
        }
        return null;
    }

    public static boolean hasClusterColor(ClusterContext clusterContext) {
        return Objects.nonNull(clusterContext) && null != getClusterColorText(clusterContext);
    }

    public static Shape createClusterTriangle(ClusterContext clusterContext) {
        if (!hasClusterColor(clusterContext)) {
            return null;
        }
        // A right triangle with 15-pixel legs along the top and left edges, sized for a top-left
        // corner.
        final Polygon triangle = new Polygon(/*x1, y1, x2, y2, x3, y3*/ 0.0, 0.0, 15.0, 0.0, 0.0, 15.0);
        triangle.setFill(getClusterPaint(clusterContext));
        triangle.getStyleClass().add("cluster-triangle");
        final Tooltip tooltip = new Tooltip("Cluster: " + clusterContext.getClusterProperties().getName());
        tooltip.setShowDelay(new Duration(10.0D));
        Tooltip.install(triangle, tooltip);
        return triangle;
    }
}
