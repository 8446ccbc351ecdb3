/*
 * Dock toolbar that marks undocked content with its cluster. When the cluster has a colour, the
 * region produced by the undock action is layered under a coloured corner triangle.
 */
package com.brabevex.kafkio.gui.util;

import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.common.javafx.gui.controls.dock.DockLocation;
import com.brabevex.common.javafx.gui.controls.dock.DockToolbar;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.function.Supplier;

import javafx.beans.binding.StringExpression;
import javafx.geometry.Pos;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Shape;

public class ClusterAwareDockToolbar extends DockToolbar {

    private final ClusterContext clusterContext;

    public ClusterAwareDockToolbar(ClusterContext clusterContext, DialogStageFactory dialogStageFactory, DockLocation location, StringExpression titleBinding) {
        super(dialogStageFactory, location, titleBinding);
        this.clusterContext = clusterContext;
    }

    @Override
    public void setUndockAction(Supplier<Region> undockAction) {
        // The supplied action is wrapped rather than stored, so a new triangle is created each
        // time content is undocked; with no cluster colour the region is returned unchanged.
        super.setUndockAction(() -> {
            final Region region = undockAction.get();
            final Shape clusterTriangle;
            if ((clusterTriangle = ClusterIndicators.createClusterTriangle(clusterContext)) != null) {
                StackPane.setAlignment(clusterTriangle, Pos.TOP_LEFT);
                // Keeps the triangle receiving mouse events so that its tooltip can show.
                clusterTriangle.setMouseTransparent(false);
                return new StackPane(region, clusterTriangle);
            } else {
                return region;
            }

        });
    }
}
