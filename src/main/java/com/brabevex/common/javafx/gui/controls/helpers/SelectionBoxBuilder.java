/*
 * Configures a GemsFX SelectionBox in fluent style. It fills the items from an enum minus
 * exclusions, selects a default item, and keepSelectionValid installs listeners that select
 * something again whenever the selection becomes empty. pickFallbackItem reads defaultItem at the
 * moment a listener fires, so a default set later still counts.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import com.dlsc.gemsfx.SelectionBox;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public final class SelectionBoxBuilder<E> {

    private final SelectionBox<E> selectionBox;
    private E defaultItem;

    private SelectionBoxBuilder(final SelectionBox<E> selectionBox) {
        this.selectionBox = selectionBox;
    }

    public static <E> SelectionBoxBuilder<E> forBox(final SelectionBox<E> selectionBox) {
        return new SelectionBoxBuilder<>(selectionBox);
    }

    @SafeVarargs
    public final SelectionBoxBuilder<E> setItemsExcluding(final Class<E> enumClass, final E... exclusions) {
        // enumClass must be an enum type, because getEnumConstants returns null otherwise. Items
        // keep their declaration order, and exclusions are matched with equals.
        final E[] enumValue = enumClass.getEnumConstants();
        final List<E> exclusionList = Arrays.asList(exclusions);
        final List<E> items = Arrays.stream(enumValue).filter((E it) -> !exclusionList.contains(it)).toList();
        selectionBox.getItems().setAll(items);
        return this;
    }

    public final SelectionBoxBuilder<E> selectDefault(final E defaultItem) {
        this.defaultItem = defaultItem;
        // Selects only when the item differs, which avoids firing a redundant selection change.
        if (selectionBox.getSelectionModel().getSelectedItem() == null ||
                !selectionBox.getSelectionModel().getSelectedItem().equals(this.defaultItem)) {
            selectionBox.getSelectionModel().select(this.defaultItem);
        }
        return this;
    }

    public final SelectionBoxBuilder<E> keepSelectionValid() {
        // When the selection is cleared, the previous item is restored if it is still among the
        // items. Otherwise the default item or the first item is used, since the current selection
        // is null at that point.
        selectionBox.getSelectionModel().selectedItemProperty().subscribe((o, n) -> {
            if (n == null) {
                //if old item is in items, select that
                if (selectionBox.getItems().contains(o)) {
                    selectionBox.getSelectionModel().select((E) o);
                } else {
                    selectionBox.getSelectionModel().select(pickFallbackItem());
                }
            }
        });

        selectionBox.itemsProperty().addListener((ListChangeListener<E>) change -> {
            final ObservableList<E> items = selectionBox.itemsProperty().get();
            // Whenever the items change or the list is replaced and nothing usable is selected, a
            // fallback is selected, but only if there are items to choose from.
            if (hasNoSelection() && !items.isEmpty()) {
                selectionBox.getSelectionModel().select(pickFallbackItem());
            }
        });

        // This listener is attached to the list instance that is current at this call.
        selectionBox.getItems().addListener((ListChangeListener.Change<? extends E> change) -> {
            change.next();
            if (hasNoSelection() && !change.getList().isEmpty()) {
                selectionBox.getSelectionModel().select(pickFallbackItem());
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    private boolean hasNoSelection() {
        final ObservableList<E> selectedItems = selectionBox.getSelectionModel().getSelectedItems();
        if (selectedItems == null || selectedItems.isEmpty() || selectedItems.getFirst() instanceof String && Strings.isNullOrEmpty((String) selectedItems.getFirst())) {
            return true;
        }
        return false;
    }

    /**
     * Picks in priority order: the current selection if its toString is non-empty, then
     * defaultItem, then the first item, else null. With items [A, B], no default and no selection,
     * this returns A.
     */
    private E pickFallbackItem() {
        if (selectionBox.getSelectionModel().getSelectedItem() != null && !Strings.isNullOrEmpty(selectionBox.getSelectionModel().getSelectedItem().toString())) {
            return selectionBox.getSelectionModel().getSelectedItem();
        } else if (defaultItem != null) {
            return defaultItem;
        } else if (!selectionBox.itemsProperty().get().isEmpty()) {
            return selectionBox.itemsProperty().get().getFirst();
        } else {
            return null;
        }
    }

    public final SelectionBoxBuilder<E> clearTop() {
        selectionBox.setTop(null);
        return this;
    }
}
