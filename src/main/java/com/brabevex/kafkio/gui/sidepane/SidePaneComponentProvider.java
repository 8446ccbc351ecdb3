/*
 * Creates side-pane sections. Each item gets a hide toggle from the pane and two move commands,
 * and the item decides which section class is built. Moving changes the configured order and then
 * re-sorts the UI state's visible list with OrderComparator, so the list follows the new order.
 * The component factory is built once from the context's configuration and the file monitor and is
 * shared by every section.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.UiState;

import app.command.MenuCommand;

import ct.config.SidePaneOrder;

import java.util.Comparator;

/**
 * Builds the side pane's sections with their header commands.
 */
public class SidePaneComponentProvider {

    private final AppContext context;
    private final SidePaneComponentFactory factory;

    public SidePaneComponentProvider(AppContext context, FileMonitor fileUpdateMonitor) {
        this.context = context;
        this.factory = new SidePaneComponentFactory(context.getConfiguration(), context, fileUpdateMonitor);
    }

    public SidePaneComponent create(SidePane pane, SidePaneItem item) {
        MenuCommand<?> toggle = pane.getToggleCommandFor(item);
        // Offset -1 moves the item one place toward the front of the order, 1 one place toward the
        // back.
        MenuCommand<?> up = new MoveCommand(pane, item, -1);
        MenuCommand<?> down = new MoveCommand(pane, item, 1);
        // A switch expression over an enum must cover every constant, so a new item fails to
        // compile until it has a case here.
        return switch (item) {
            // The health section uses its own subclass, which is also given the dialog service.
            case HEALTH -> new HealthSidePaneComponent(toggle, up, down, factory, context.getDialogService());
            case KAFKA_CLUSTERS -> new SidePaneComponent(item, toggle, up, down, factory);
        };
    }

    /**
     * Orders side pane items by their configured position.
     */
    public static final class OrderComparator implements Comparator<SidePaneItem> {

        private final SidePaneOrder order;

        public OrderComparator(SidePaneOrder order) {
            this.order = order;
        }

        @Override
        public int compare(SidePaneItem a, SidePaneItem b) {
            // Lower positions sort first; equal positions compare as equal, and since List.sort is
            // stable they keep their current order.
            return Integer.compare(order.getPosition(a), order.getPosition(b));
        }
    }

    /**
     * Moves a section in the configured order and re-sorts the visible sections by it.
     */
    private final class MoveCommand extends MenuCommand<MoveCommand> {

        private final SidePaneItem item;
        private final int offset;

        MoveCommand(SidePane pane, SidePaneItem item, int offset) {
            super(pane);
            this.item = item;
            this.offset = offset;
        }

        @Override
        public void execute() {
            // The order is read from the configuration on each run, not when the command is
            // created.
            SidePaneOrder order = context.getConfiguration().getSidePaneOrder();
            UiState state = context.getUiState();
            // Moving first lets the comparator built next see the new positions; sorting in place
            // changes the list the UI state holds.
            order.move(item, offset);
            state.getVisibleSidePanes().sort(new OrderComparator(order));
        }
    }
}
