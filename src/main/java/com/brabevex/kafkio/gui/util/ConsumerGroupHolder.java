package com.brabevex.kafkio.gui.util;

import java.util.Optional;

import javafx.beans.property.SimpleObjectProperty;

/**
 * The current selection of one kind of item (a consumer group, a broker, a connector, ...) of a
 * cluster; empty while nothing is selected.
 */
public class ConsumerGroupHolder<T> extends SimpleObjectProperty<Optional<T>> {

    public ConsumerGroupHolder() {
        super(Optional.empty());
    }

    public Optional<T> getCurrent() {
        return get();
    }

    public void select(T item) {
        set(Optional.ofNullable(item));
    }
}
