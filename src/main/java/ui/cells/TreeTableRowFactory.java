/*
 * Holds the configuration for tree-table rows: the with* methods store callbacks in
 * package-visible fields and return this for chaining, and call creates a TreeTableRowImpl that
 * reads these fields at every updateItem. Handlers receive the row's item, some also the row
 * itself, and event handlers and pseudo-class callbacks are collected in maps.
 */
package ui.cells;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.reactfx.util.TriConsumer;

@SuppressWarnings({ "unused", "UnusedReturnValue" })
public final class TreeTableRowFactory<S> implements Callback<TreeTableView<S>, TreeTableRow<S>> {

    // Called with the row's item as it is at click time.
    BiConsumer<S, ? super MouseEvent>                              rowClickHandler    = null;
    BiConsumer<S, ? super MouseEvent>                              rowPressHandler    = null;
    Consumer<TreeTableRow<S>>                                      rowInit            = null;
    Function<S, ContextMenu>                                       contextMenuOf      = null;
    Function<S, List<String>>                                      styleClassesOf     = null;
    TriConsumer<TreeTableRow<S>, S, ? super MouseEvent>            withRowDragDetected    = null;
    TriConsumer<TreeTableRow<S>, S, ? super DragEvent>             withRowDragDropped  = null;
    BiConsumer<S, ? super DragEvent>                               onItemDragOver     = null;
    TriConsumer<TreeTableRow<S>, S, ? super DragEvent>             onRowDragExited    = null;
    TriConsumer<TreeTableRow<S>, S, ? super DragEvent>             onRowDragOver      = null;
    TriConsumer<TreeTableRow<S>, S, ? super MouseDragEvent>        onRowMouseDragged  = null;

    // One handler per event type; rows register them as event filters, so they run before the
    // row's children handle the event.
    final Map<EventType<? extends Event>, BiConsumer<S, ? super Event>> eventHandlers      = new HashMap<>();
    // Keyed by pseudo class; unlike the cell factories, each callback receives the row, not the
    // item.
    final Map<PseudoClass, Callback<TreeTableRow<S>, ObservableValue<Boolean>>>     pseudoClassStates  = new HashMap<>();
    Function<S, BooleanExpression>           disabledOf         = null;

    public TreeTableRowFactory() {
    }

    public final TreeTableRowFactory<S> withRowClick(final BiConsumer<S, ? super MouseEvent> rowClick) {
        this.rowClickHandler = rowClick;
        return this;
    }

    public final TreeTableRowFactory<S> withDisabled(final Function<S, BooleanExpression> disabledOf) {
        this.disabledOf = disabledOf;
        return this;
    }

    // Runs on every update that brings a non-empty item, not once per row, so it must cope with
    // running again on the same row.
    public final TreeTableRowFactory<S> withRowInit(final Consumer<TreeTableRow<S>> rowInit) {
        this.rowInit = rowInit;
        return this;
    }

    
    // The menu is built at each context menu request from the row's item at that moment; a null
    // result shows no menu.
    public final TreeTableRowFactory<S> withContextMenu(final Function<S, ContextMenu> contextMenuOf) {
        this.contextMenuOf = contextMenuOf;
        return this;
    }

    public final TreeTableRowFactory<S> withRowDragDetectedHandler(final TriConsumer<TreeTableRow<S>, S, ? super MouseEvent> handler) {
        this.withRowDragDetected = handler;
        return this;
    }

    public final TreeTableRowFactory<S> withRowDragDroppedHandler(final TriConsumer<TreeTableRow<S>, S, ? super DragEvent> handler) {
        this.withRowDragDropped = handler;
        return this;
    }

    public final TreeTableRowFactory<S> withRowDragExitedHandler(final TriConsumer<TreeTableRow<S>, S, ? super DragEvent> handler) {
        this.onRowDragExited = handler;
        return this;
    }

    public final TreeTableRowFactory<S> withRowDragOverHandler(final TriConsumer<TreeTableRow<S>, S, ? super DragEvent> handler) {
        this.onRowDragOver = handler;
        return this;
    }

    // Returned names become style classes on the row and are recorded in a set shared by all rows,
    // so they are removed again when a row is reused.
    public final TreeTableRowFactory<S> withStyleClasses(final Function<S, List<String>> styleClassesOf) {
        this.styleClassesOf = styleClassesOf;
        return this;
    }

    // putIfAbsent keeps the first handler for an event type; later registrations for the same type
    // are ignored.
    public final TreeTableRowFactory<S> withEventHandler(final EventType<? extends Event> eventType, final BiConsumer<S, ? super Event> handler) {
        eventHandlers.putIfAbsent(eventType, handler);
        return this;
    }

    @Override
    public final TreeTableRow<S> call(final TreeTableView<S> param) {
        return new TreeTableRowImpl<>(this);
    }
}
