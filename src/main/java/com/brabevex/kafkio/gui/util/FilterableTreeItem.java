/*
 * Builds a tree of check box items from plain values. Each item asks the children callback for its
 * child values, wraps them as further items, and mirrors only the matching ones into its visible
 * children. The predicate is handed down by binding, so changing the root's predicate re-filters
 * every level.
 */
package com.brabevex.kafkio.gui.util;

import com.tobiasdiez.easybind.EasyBind;

import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.util.Callback;

/**
 * Check box tree item whose children are filtered by a predicate; an item stays visible
 * when it or any of its descendants matches.
 *
 * @param <T> the type of the value property
 */
public final class FilterableTreeItem<T> extends CheckBoxTreeItem<T> {

    /**
     * Called again for the new value whenever the item's value changes.
     */
    private final Callback<T, ObservableList<T>> childrenCallback;

    private final Callback<T, BooleanProperty> expandedCallback;

    /**
     * Bound to the parent's predicate property, or to the outside source at the root; a null
     * predicate shows all children.
     */
    private final ObjectProperty<Predicate<T>> predicateProperty = new SimpleObjectProperty<>();
    /**
     * Holds every mapped child before filtering, reachable through getSource(); stays null until a
     * non-null value is set.
     */
    private FilteredList<FilterableTreeItem<T>> filteredChildren;

    public FilterableTreeItem(
            T value,
            Callback<T, ObservableList<T>> childrenCallback,
            Callback<T, BooleanProperty> expandedCallback,
            ObservableValue<Predicate<T>> predicateSource) {
        this(value, null, childrenCallback, expandedCallback, predicateSource);
    }

    private FilterableTreeItem(
            T value,
            Node graphic,
            Callback<T, ObservableList<T>> childrenCallback,
            Callback<T, BooleanProperty> expandedCallback,
            ObservableValue<Predicate<T>> predicateSource) {
        super(value, graphic);

        this.childrenCallback = childrenCallback;
        this.expandedCallback = expandedCallback;

        if (predicateSource != null) {
            predicateProperty.bind(predicateSource);
        }

        // A null value leaves the item without children until the listener below receives a value.
        if (value != null) {
            bindChildren(value);
            bindExpandedProperty(value, expandedCallback);
        }

        valueProperty().addListener((ChangeListener<T>) (observable, oldValue, newValue) -> {
            if (newValue != null) {
                bindChildren(newValue);
                bindExpandedProperty(newValue, expandedCallback);
            }
        });
    }

    private void bindExpandedProperty(T value, Callback<T, BooleanProperty> expandedCallback) {
        if (expandedCallback != null) {
            expandedProperty().bindBidirectional(expandedCallback.call(value));
        }
    }

    private void bindChildren(T value) {
        // Each child gets this item's graphic, the same callbacks and this item's predicate
        // property as its source. The filter binding yields a new method reference whenever the
        // predicate changes, which makes the FilteredList re-test every item.
        filteredChildren = EasyBind.mapBacked(childrenCallback.call(value),
                (t) -> new FilterableTreeItem<>(t,
                        getGraphic(), childrenCallback, expandedCallback, predicateProperty))
                .filtered(Bindings.createObjectBinding(() -> this::matchesFilter, predicateProperty));
        // Keeps the tree item's real children a live copy of the filtered list.
        Bindings.bindContent(super.getChildren(), filteredChildren);
    }

    private boolean matchesFilter(FilterableTreeItem<T> child) {
        if (predicateProperty.get() == null) {
            return true;
        } else if (predicateProperty.get().test(child.getValue())) {
            return true;
        } else {
            // Recurses over the child's unfiltered items. With a predicate that matches only a
            // grandchild, the child still passes because one of its source items matches.
            return child.filteredChildren.getSource().stream()
                    .anyMatch(this::matchesFilter);
        }
    }
}
