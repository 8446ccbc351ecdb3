package com.brabevex.kafkio.gui.util;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * The selected item of one list of a cluster (a topic, a consumer group...), empty while nothing
 * is selected. Listeners see each change of selection.
 *
 * @param <T> the item type
 */
public class ConsumerGroupHolder<T> extends SimpleObjectProperty<Optional<T>> {

    private final BooleanBinding selected = Bindings.createBooleanBinding(() -> get().isPresent(), this);

    public ConsumerGroupHolder() {
        super(Optional.empty());
    }

    public void select(T item) {
        set(Optional.ofNullable(item));
    }

    public Optional<T> get_2() {
        return get();
    }

    public Optional<T> getSelected() {
        return get();
    }

    public Optional<T> getOptional() {
        return get();
    }

    public BooleanBinding hasSelection() {
        return selected;
    }

    public BooleanBinding topicSelected() {
        return selected;
    }

    public Optional<T> getCurrent() {
        return get();
    }

    public BooleanBinding presentBinding() {
        return selected;
    }

    public ObservableValue<Boolean> presentProperty() {
        return selected;
    }
}
