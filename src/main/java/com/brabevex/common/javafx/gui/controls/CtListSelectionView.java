/*
 * A JavaFX control that holds the item lists, actions and header and footer nodes of a dual list,
 * while its skin builds the list views. The constructor creates the four move actions on the
 * shared orientation property, so their arrow graphics switch between horizontal and vertical when
 * it changes. Each action does nothing until the skin calls attach with its list views and the
 * unfiltered source list. From then on, its disabled state is bound to selection or item
 * emptiness, and its handler moves items. The moves edit sourceItems and the target view's items;
 * the filtered source view follows from those.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.util.Callback;

import org.controlsfx.control.action.Action;

/**
 * Dual list: items are moved between a (filterable) source list and a target list with the
 * actions shown between them, or by double-click. Laid out by {@link CtListSelectionSkin}.
 *
 * @param <T> the type of items in the lists
 */
public class CtListSelectionView<T> extends Control {

    /**
     * All source items, unfiltered; the filtering happens only in what the source list view shows.
     */
    private final ObservableList<T> sourceItems = FXCollections.observableArrayList();
    private final ObservableList<T> targetItems = FXCollections.observableArrayList();

    private final ObservableList<Action> sourceActions = FXCollections.observableArrayList();
    private final ObservableList<Action> targetActions = FXCollections.observableArrayList();
    /**
     * Starts with the four move actions; callers may add to it, remove from it or replace it.
     */
    private final ObservableList<Action> actions = FXCollections.observableArrayList();

    private final ObjectProperty<Node> sourceHeader = new SimpleObjectProperty<>(this, "sourceHeader");
    private final ObjectProperty<Node> sourceFooter = new SimpleObjectProperty<>(this, "sourceFooter");
    private final ObjectProperty<Node> targetHeader = new SimpleObjectProperty<>(this, "targetHeader");
    private final ObjectProperty<Node> targetFooter = new SimpleObjectProperty<>(this, "targetFooter");

    /**
     * Horizontal by default; the move actions observe it for their arrows.
     */
    private final ObjectProperty<Orientation> orientation = new SimpleObjectProperty<>(this, "orientation", Orientation.HORIZONTAL);
    /**
     * Null by default; the skin reads it for its list views.
     */
    private final ObjectProperty<Callback<ListView<T>, ListCell<T>>> cellFactory = new SimpleObjectProperty<>(this, "cellFactory");

    public CtListSelectionView() {
        getStyleClass().add("list-selection-view");

        // All four actions share one property, so a single orientation change updates every arrow.
        actions.addAll(
                new MoveToTarget<>(orientation),
                new MoveToTargetAll<>(orientation),
                new MoveToSource<>(orientation),
                new MoveToSourceAll<>(orientation));
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CtListSelectionSkin<>(this);
    }

    public final ObservableList<T> getSourceItems() {
        return sourceItems;
    }

    public final ObservableList<T> getTargetItems() {
        return targetItems;
    }

    /**
     * Actions shown with the source list.
     */
    public final ObservableList<Action> getSourceActions() {
        return sourceActions;
    }

    /**
     * Actions shown with the target list.
     */
    public final ObservableList<Action> getTargetActions() {
        return targetActions;
    }

    /**
     * Actions shown between the two lists; by default the four move actions.
     */
    public final ObservableList<Action> getActions() {
        return actions;
    }

    /**
     * Read once, when the skin is created.
     */
    public String getFilterPromptText() {
        // Overridable; the skin reads it only once, so later changes have no effect on an existing
        // skin.
        return Localizer.translate("Filter");
    }

    /**
     * Text the source filter matches against; null makes the skin use toString(). Read once, when
     * the skin is created.
     */
    public Function<T, String> getFilterStringFunction() {
        // Subclasses override this to match on a different text than toString().
        return null;
    }

    public final ObjectProperty<Callback<ListView<T>, ListCell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    public final ObjectProperty<Node> sourceHeaderProperty() {
        return sourceHeader;
    }

    public final Node getSourceHeader() {
        return sourceHeader.get();
    }

    public final ObjectProperty<Node> sourceFooterProperty() {
        return sourceFooter;
    }

    public final Node getSourceFooter() {
        return sourceFooter.get();
    }

    public final ObjectProperty<Node> targetHeaderProperty() {
        return targetHeader;
    }

    public final Node getTargetHeader() {
        return targetHeader.get();
    }

    public final ObjectProperty<Node> targetFooterProperty() {
        return targetFooter;
    }

    public final Node getTargetFooter() {
        return targetFooter.get();
    }

    public final ObjectProperty<Orientation> orientationProperty() {
        return orientation;
    }

    public final Orientation getOrientation() {
        return orientation.get();
    }

    /**
     * Action moving items between the lists. The skin attaches it to its list views before
     * creating its button; until then it does nothing. Its graphic is bound to an arrow text that
     * follows the orientation.
     */
    public abstract static class ListTransferAction<T> extends Action {
        /**
         * Null until attach; the event handler tests only this field before moving.
         */
        private ListView<T> sourceListView;
        private ObservableList<T> sourceItems;
        private ListView<T> targetListView;

        protected ListTransferAction(ObservableValue<Orientation> orientation, String horizontalArrow, String verticalArrow, String longText) {
            // No text: the button shows only the bound arrow graphic, while the long text carries
            // the description.
            super((String) null);
            setLongText(longText);
            setEventHandler(event -> {
                if (sourceListView != null) {
                    transfer(sourceListView, sourceItems, targetListView);
                }
            });
            graphicProperty().bind(Bindings.createObjectBinding(() -> {
                // A new Label is built on each orientation change. Only VERTICAL picks the
                // vertical arrow; any other value, null included, picks the horizontal one.
                Label arrow = new Label(orientation.getValue() == Orientation.VERTICAL ? verticalArrow : horizontalArrow);
                arrow.getStyleClass().add("list-transfer-arrow");
                return arrow;
            }, orientation));
        }

        /**
         * @param source      the source list view, showing the filtered source items
         * @param sourceItems the unfiltered source items, which the moves edit
         * @param target      the target list view
         */
        public void attach(ListView<T> source, ObservableList<T> sourceItems, ListView<T> target) {
            this.sourceListView = source;
            this.sourceItems = sourceItems;
            this.targetListView = target;
            // Binding replaces any earlier binding, so attaching to other views moves the disabled
            // state over to them.
            disabledProperty().bind(disabledWhen(source, target));
        }

        protected abstract BooleanBinding disabledWhen(ListView<T> source, ListView<T> target);

        protected abstract void transfer(ListView<T> source, ObservableList<T> sourceItems, ListView<T> target);
    }

    /**
     * Moves the selected source items to the target list.
     */
    public static class MoveToTarget<T> extends ListTransferAction<T> {
        public MoveToTarget(ObservableValue<Orientation> orientation) {
            super(orientation, "\u2192", "\u2193", Localizer.translate("Move selected items to the right"));
        }

        @Override
        protected BooleanBinding disabledWhen(ListView<T> source, ListView<T> target) {
            return Bindings.isEmpty(source.getSelectionModel().getSelectedItems());
        }

        @Override
        protected void transfer(ListView<T> source, ObservableList<T> sourceItems, ListView<T> target) {
            // Copied first because clearing the selection empties the live selected-items list.
            List<T> selected = new ArrayList<>(source.getSelectionModel().getSelectedItems());
            source.getSelectionModel().clearSelection();
            // Removed from the unfiltered list, one equal occurrence per selected item; the
            // filtered view then drops them.
            selected.forEach(sourceItems::remove);
            target.getItems().addAll(selected);
        }
    }

    /**
     * Moves all source items that pass the filter to the target list.
     */
    public static class MoveToTargetAll<T> extends ListTransferAction<T> {
        public MoveToTargetAll(ObservableValue<Orientation> orientation) {
            super(orientation, "\u21D2", "\u21D3", Localizer.translate("Move all items to the right"));
        }

        @Override
        protected BooleanBinding disabledWhen(ListView<T> source, ListView<T> target) {
            // Disabled when nothing passes the filter, even if hidden source items remain.
            return Bindings.isEmpty(source.getItems());
        }

        @Override
        protected void transfer(ListView<T> source, ObservableList<T> sourceItems, ListView<T> target) {
            // Only the items that pass the filter are moved. Example: source [a, ab, b] with
            // filter "a" shows [a, ab]; those two move, and b stays.
            List<T> all = new ArrayList<>(source.getItems());
            source.getSelectionModel().clearSelection();
            // removeAll drops every equal occurrence, including hidden duplicates of a visible
            // item.
            sourceItems.removeAll(all);
            target.getItems().addAll(all);
        }
    }

    /**
     * Moves the selected target items back to the source items.
     */
    public static class MoveToSource<T> extends ListTransferAction<T> {
        public MoveToSource(ObservableValue<Orientation> orientation) {
            super(orientation, "\u2190", "\u2191", Localizer.translate("Move selected items to the left"));
        }

        @Override
        protected BooleanBinding disabledWhen(ListView<T> source, ListView<T> target) {
            return Bindings.isEmpty(target.getSelectionModel().getSelectedItems());
        }

        @Override
        protected void transfer(ListView<T> source, ObservableList<T> sourceItems, ListView<T> target) {
            // Same copy-before-clear order as moving to the target.
            List<T> selected = new ArrayList<>(target.getSelectionModel().getSelectedItems());
            target.getSelectionModel().clearSelection();
            selected.forEach(target.getItems()::remove);
            // They go to the end of the unfiltered list, whether or not they pass the current
            // filter.
            sourceItems.addAll(selected);
        }
    }

    /**
     * Moves all target items back to the source items.
     */
    public static class MoveToSourceAll<T> extends ListTransferAction<T> {
        public MoveToSourceAll(ObservableValue<Orientation> orientation) {
            super(orientation, "\u21D0", "\u21D1", Localizer.translate("Move all items to the left"));
        }

        @Override
        protected BooleanBinding disabledWhen(ListView<T> source, ListView<T> target) {
            return Bindings.isEmpty(target.getItems());
        }

        @Override
        protected void transfer(ListView<T> source, ObservableList<T> sourceItems, ListView<T> target) {
            // Copying first matters: removeAll then empties the target, and the copy still holds
            // the items to hand back.
            List<T> all = new ArrayList<>(target.getItems());
            target.getSelectionModel().clearSelection();
            target.getItems().removeAll(all);
            sourceItems.addAll(all);
        }
    }
}
