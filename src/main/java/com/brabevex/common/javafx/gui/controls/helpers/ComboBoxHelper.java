/*
 * A fluent wrapper that fills a ComboBox from enum constants, remembers a default value and,
 * through autoSelect, keeps some item selected. autoSelect installs three listeners: one on the
 * selection, one on replacement of the whole item list, and one on changes to the current list's
 * contents. Each of them uses pickSelection, which prefers the current non-empty selection, then
 * the default, then the first item, and otherwise null. Since the default is read only when a
 * listener fires, select may be called before or after autoSelect.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

public final class ComboBoxHelper<E> {

    private final ComboBox<E> comboBox;
    /**
     * Set by select; the second choice in pickSelection.
     */
    private E defaultValue;

    private ComboBoxHelper(ComboBox<E> comboBox) {
        this.comboBox = comboBox;
    }

    public static <E> ComboBoxHelper<E> of(ComboBox<E> comboBox) {
        return new ComboBoxHelper<>(comboBox);
    }

    @SafeVarargs
    public final ComboBoxHelper<E> setItemsExcept(Class<E> enumeration, E... elementsToExclude) {
        // getEnumConstants returns null for a class that is not an enum, and streaming that null
        // throws NullPointerException.
        E[] elements = enumeration.getEnumConstants();
        List<E> excluded = Arrays.asList(elementsToExclude);

        List<E> result = Arrays.stream(elements).filter(e -> !excluded.contains(e)).toList();

        // Replacing all items at once fires a single list change for the autoSelect listeners.
        comboBox.getItems().setAll(result);

        return this;
    }

    public final ObjectProperty<E> valueProperty() {
        return comboBox.valueProperty();
    }

    public final BooleanProperty disableProperty() {
        return comboBox.disableProperty();
    }

    public final ObjectProperty<ObservableList<E>> itemsProperty() {
        return comboBox.itemsProperty();
    }

    public final ReadOnlyObjectProperty<E> selectedItemProperty() {
        return comboBox.getSelectionModel().selectedItemProperty();
    }

    /**
     * For example, with the current selection "B" and a default of "A", this selects "A"; if "A"
     * is already selected, nothing is done.
     */
    public final ComboBoxHelper<E> select(E defaultValue) {
        this.defaultValue = defaultValue;

        if(comboBox.getSelectionModel().getSelectedItem() == null
            || !comboBox.getSelectionModel().getSelectedItem().equals(this.defaultValue))
            comboBox.getSelectionModel().select(this.defaultValue);

        return this;
    }

    public final ComboBoxHelper<E> addSelectionListener(ChangeListener<E> listener) {
        comboBox.getSelectionModel().selectedItemProperty().addListener(listener);
        return this;
    }

    public final ComboBoxHelper<E> autoSelect() {
        // Reacts only when the selection turns null: it restores the old item if that item is
        // still in the list, and otherwise falls back to the default or the first item.
        comboBox.getSelectionModel().selectedItemProperty().subscribe((oldValue, newValue) -> {
            if (newValue == null) {
                // The original selection was removed
                if (comboBox.getItems().contains(oldValue)) {
                    comboBox.getSelectionModel().select(oldValue);
                } else {
                    comboBox.getSelectionModel().select(pickSelection());
                }
            }
        });

        // Fires when setItems installs a new list. The content listener below stays on the list
        // that existed when autoSelect ran.
        comboBox.itemsProperty().addListener(observable -> {
            ObservableList<E> items = comboBox.itemsProperty().get();

            if (needsSelection() && !items.isEmpty()) {
                comboBox.getSelectionModel().select(pickSelection());
            }
        });

        comboBox.getItems().addListener((ListChangeListener<E>) change -> {
            // Default value or set to the first element for comboBox selection
            change.next();
            // With the list ["x", "y"], no value and no default, "x" gets selected.
            if (needsSelection() && !change.getList().isEmpty()) {
                comboBox.getSelectionModel().select(pickSelection());
            }
        });

        return this;
    }

    private boolean needsSelection() {
        // Besides a null value, an empty String value counts as unselected when items exist; for
        // example, value "" with items ["a"] needs a selection.
        return comboBox.getValue() == null || (comboBox.getValue() instanceof String comboBoxValue
                && Strings.isNullOrEmpty(comboBoxValue) && !comboBox.getItems().isEmpty());
    }

    private E pickSelection() {
        // The toString check treats an item that renders as empty text the same as no selection.
        if (comboBox.getSelectionModel().getSelectedItem() != null && !Strings.isNullOrEmpty(comboBox.getSelectionModel().getSelectedItem().toString()))
            // Current selection is not empty/null. Don't switch
            return comboBox.getSelectionModel().getSelectedItem();
        if (defaultValue != null) {
            // Current selection is empty/null. Use defaultValue
            return defaultValue;
        }
        if (!comboBox.itemsProperty().get().isEmpty()) {
            // Current selection is empty/null. Use first item in list
            return comboBox.itemsProperty().get().getFirst();
        }
        // Item's are empty and no selection exists
        return null;
    }
}
