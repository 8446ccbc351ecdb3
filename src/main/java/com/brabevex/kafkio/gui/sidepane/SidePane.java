/*
 * Vertical split pane that holds one component for each item in the UI state's list of visible
 * side panes, in the order of that list. A listener on that list clears the pane and builds every
 * component anew through SidePaneComponentProvider on each change, so no component outlives a
 * rebuild. The pane also hands out boolean bindings that follow whether an item is visible, and
 * toggle commands that edit the same list using the configured SidePaneOrder.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.UiState;
import com.brabevex.kafkio.gui.health.ClusterHealthMonitor;

import app.command.MenuCommand;

import ct.config.Configuration;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ListChangeListener;
import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;

public class SidePane extends SplitPane {

    private final SidePaneComponentProvider componentFactory;
    private final Configuration appContext;

    private final UiState state;

    private final Map<SidePaneItem, BooleanBinding> paneBindings = new HashMap<>();

    public SidePane(AppContext injector, FileMonitor fileUpdateMonitor) {
        this.state = injector.getUiState();
        this.appContext = injector.getConfiguration();

        componentFactory = new SidePaneComponentProvider(injector, fileUpdateMonitor);

        // Any change to the visible list, including a reorder, leads to a full rebuild.
        state.getVisibleSidePanes().addListener((ListChangeListener<SidePaneItem>) c -> rebuildItems());

        setOrientation(Orientation.VERTICAL);


        new ClusterHealthMonitor();

        rebuildItems();
        // Runs once, after the first build. Every divider starting then is moved to position 1.0,
        // the bottom end.
        getDividers().forEach(divider -> divider.setPosition(1.0));
    }

    private void rebuildItems() {
        getItems().clear();
        for (SidePaneItem item : state.getVisibleSidePanes()) {
            SidePaneComponent component = this.componentFactory
                    .create(this, item);
            getItems().add(component);
        }
    }

    public BooleanBinding paneVisibleBinding(SidePaneItem item) {
        var binding = Bindings.createBooleanBinding(() -> state.getVisibleSidePanes().contains(item),
                state.getVisibleSidePanes());
        // Each call makes a new binding, and asking again for the same item replaces its map
        // entry.
        paneBindings.put(item, binding);
        return binding;
    }

    public MenuCommand getToggleCommandFor(SidePaneItem item) {
        return new ToggleSidePaneCommand(this, state, item, this.appContext.getSidePaneOrder());
    }


    public SidePaneComponent getSidePaneComponent(SidePaneItem item) {
        return componentFactory.create(this, item);
    }

}
