/*
 * Tree-table row that applies its TreeTableRowFactory on every updateItem. It first undoes
 * per-item state, releasing pseudo-class bindings and removing the recorded style classes, and
 * installs the context menu handler; then, only for a non-empty item, it sets click and drag
 * handlers, the disable binding, style classes, event filters and pseudo-class bindings. Most
 * handlers look up getItem() when the event fires, so they act on whatever item the row holds at
 * that moment.
 */
package ui.cells;

import com.tobiasdiez.easybind.Subscription;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeTableRow;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.reactfx.util.TriConsumer;

import com.brabevex.common.javafx.gui.util.BindingUtils;

final class TreeTableRowImpl<S> extends TreeTableRow<S> {

    /**
     * Pseudo-class bindings made for the current item, released at the next update.
     */
    final List<Subscription>  subscriptions = new ArrayList<>();
    /**
     * Becomes true only once a filter is actually added, so with an empty handler map a later
     * update can still register handlers added since.
     */
    @SuppressWarnings("FieldCanBeLocal")
	boolean                   hasEventFilters = false;
    // Every style class ever added by a row, so a reused row can drop them again
    final static Set<String> styleClassesInUse = new HashSet<>();

    final TreeTableRowFactory<S> factory;

    TreeTableRowImpl(final TreeTableRowFactory<S> factory) {
        super();
        this.factory = Objects.requireNonNull(factory);
    }

    @SuppressWarnings("unchecked")
	@Override
    protected final void updateItem(final S item, final boolean empty) {
        super.updateItem(item, empty);
        // Released first so a reused row stops following the previous item's observables.
        subscriptions.forEach(Subscription::unsubscribe);
        subscriptions.clear();
        getStyleClass().removeAll(styleClassesInUse);
        // Installed on every update, empty rows included; the handler checks isEmpty when the
        // request arrives.
        if (factory.contextMenuOf != null) {
            setContextMenu(null);
            setOnContextMenuRequested(contextMenuEvent -> {
                if (!isEmpty()) {
                    final boolean menuShowing;
                    if (getContextMenu() != null) {
                        menuShowing = getContextMenu().isShowing();
                    }
                    else {
                        menuShowing = false;
                    }
                    // A menu still open from an earlier request is closed and dropped so the new
                    // one matches the current item.
                    if (menuShowing) {
                        getContextMenu().hide();
                        setContextMenu(null);
                    }
                    final S menuItem = getItem();
                    // An item was selected, create a context menu for this item.
                    final ContextMenu contextMenuInstance = factory.contextMenuOf.apply(menuItem);
                    // Usually true after the earlier clearing: the new menu is set and shown at
                    // the pointer's screen position, unless the factory returned null.
                    if (getContextMenu() == null) {
                        setContextMenu(contextMenuInstance);

                        if (contextMenuInstance != null) {
                            getContextMenu().show(this, contextMenuEvent.getScreenX(), contextMenuEvent.getScreenY());

                        }
                    }
                    else if (contextMenuInstance == null && getContextMenu() != null) {
                        setContextMenu(null);
                    }
                }
                else {
                    setContextMenu(null);
                }
                // Consumed so the request does not reach the tree table and trigger its own menu.
                contextMenuEvent.consume();
            });
        }

        // Empty or null items get none of the per-item setup below.
        if (empty || item == null) {
            return;
        }
        else {
            if (factory.rowClickHandler != null) {
                setOnMouseClicked(event -> factory.rowClickHandler.accept(getItem(), event));
            }
            final BiConsumer<S, ? super MouseEvent> rowPressHandler = factory.rowPressHandler;
            if (factory.rowInit != null) {
                // Called on every non-empty update, so the same row may be passed in many times.
                factory.rowInit.accept(this);
            }
            if (factory.withRowDragDetected != null) {
                setOnDragDetected(event -> factory.withRowDragDetected.accept(this, getItem(), event));
            }
            if (factory.withRowDragDropped != null) {
                setOnDragDropped(event -> factory.withRowDragDropped.accept(this, getItem(), event));
            }
            final BiConsumer<S, ? super DragEvent> onItemDragOver = factory.onItemDragOver;
            if (factory.onRowDragExited != null) {
                setOnDragExited(event -> factory.onRowDragExited.accept(this, getItem(), event));
            }
            if (factory.onRowDragOver != null) {
                setOnDragOver(event -> factory.onRowDragOver.accept(this, getItem(), event));
            }
            if (factory.disabledOf != null) {
                // Binding again replaces the previous item's binding, since a JavaFX property
                // unbinds before it binds anew.
                disableProperty().bind(factory.disabledOf.apply(item));
            }
            if (factory.styleClassesOf != null) {
                final List<String> styleClasses = factory.styleClassesOf.apply(item);
                // Recorded in the shared set before being added, so that any row's next update can
                // remove them.
                styleClassesInUse.addAll(styleClasses);
                getStyleClass().addAll(styleClasses);
            }
            final TriConsumer<TreeTableRow<S>, S, ? super MouseDragEvent> onRowMouseDragged = factory.onRowMouseDragged;
            // Event filters are registered only once per row instance
            if (!hasEventFilters) {
                // Filters are added once per row; since they read getItem() when an event fires,
                // they need no re-registering when the item changes.
                for (final Map.Entry<EventType<? extends Event>, BiConsumer<S, ? super Event>> entry : factory.eventHandlers.entrySet()) {
                    hasEventFilters = true;
                    addEventFilter(entry.getKey(), ev -> entry.getValue().accept(getItem(), ev));
                }
            }

            // Every callback is called anew with the row, and its subscription is kept for release
            // at the next update.
            for (final Map.Entry<PseudoClass, Callback<TreeTableRow<S>, ObservableValue<Boolean>>> entry : factory.pseudoClassStates.entrySet()) {
                final Callback<TreeTableRow<S>, ObservableValue<Boolean>> fun = entry.getValue();
                final ObservableValue<Boolean> val = fun.call(this);
                final Subscription sub = BindingUtils.bindPseudoClass(this, entry.getKey(), val);
                subscriptions.add(sub);
            }
        }
    }
}
