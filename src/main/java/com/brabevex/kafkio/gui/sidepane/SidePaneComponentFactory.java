/*
 * Builds the view node for a side-pane item through the AppContext's instance factory. The cluster
 * tree view is given the context as an argument, and the health view is created with no arguments.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClusterGroupTreeView;
import com.brabevex.kafkio.gui.health.HealthView;

import ct.config.Configuration;

import javafx.scene.Node;

public class SidePaneComponentFactory {
    private final Configuration settings;
    private final FileMonitor fileUpdateMonitor;
    private final AppContext injector;


    public SidePaneComponentFactory(Configuration settings, AppContext injector, FileMonitor fileUpdateMonitor) {
        this.settings = settings;
        this.injector = injector;
        this.fileUpdateMonitor = fileUpdateMonitor;
    }

    public final Node createComponent(SidePaneItem item) {
        // This switch expression has no default, so it must name every SidePaneItem constant.
        // Adding a constant without a case here won't compile.
        return switch (item) {
            case KAFKA_CLUSTERS -> injector.getInstanceFactory().create(ClusterGroupTreeView.class, injector);
            case HEALTH -> injector.getInstanceFactory().create(HealthView.class);
        };
    }


}
