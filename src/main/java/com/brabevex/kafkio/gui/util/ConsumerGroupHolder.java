/*
 * Holds one optional selection as an observable property that starts empty. The getter methods all
 * return the same current optional, and the binding methods all return one shared binding that is
 * true while a value is present.
 */
package com.brabevex.kafkio.gui.util;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * The item selected in one cluster's section (a broker, a consumer group, a connector, ...), as an
 * observable optional that is empty while nothing is selected.
 *
 * @param <T> the selected item's type
 */
public class ConsumerGroupHolder<T> extends SimpleObjectProperty<Optional<T>> {

    /**
     * Depends on this property, so it recomputes whenever the selection changes; every binding
     * method returns this one instance.
     */
    private final BooleanBinding present = Bindings.createBooleanBinding(() -> get().isPresent(), this);

    public ConsumerGroupHolder() {
        // Starts with an empty optional, so get gives an empty optional before the first select.
        super(Optional.empty());
    }

    /**
     * Selects the item, or clears the selection with null.
     */
    public void select(T item) {
        set(Optional.ofNullable(item));
    }

    public Optional<T> getSelected() {
        return get();
    }

    public Optional<T> getCurrent() {
        return get();
    }

    public Optional<T> getOptional() {
        return get();
    }

    public BooleanBinding presentBinding() {
        return present;
    }

    public BooleanBinding hasSelection() {
        return present;
    }

    public ObservableValue<Boolean> presentProperty() {
        return present;
    }

    public BooleanBinding topicSelected() {
        return present;
    }
}
