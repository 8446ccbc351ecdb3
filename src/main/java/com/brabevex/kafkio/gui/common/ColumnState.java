/*
 * Holds the state of one table column: which column type it is, plus width and sort direction
 * properties. Several read-only aliases all resolve to the same type or its display name.
 */
package com.brabevex.kafkio.gui.common;

import java.util.Objects;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

public class ColumnState<T extends DisplayNamed> {

    protected final ObjectProperty<T> value = new SimpleObjectProperty<>();
    protected final DoubleProperty width = new SimpleDoubleProperty();
    protected final ObjectProperty<TableColumn.SortType> sortType = new SimpleObjectProperty<>();

    public ColumnState(T columnType) {
        // A null type throws NullPointerException here, so getDisplayName has a type to read right
        // after construction.
        Objects.requireNonNull(columnType);
        value.setValue(columnType);
        // Sort direction starts ascending; width keeps the property's default of 0.
        sortType.setValue(TableColumn.SortType.ASCENDING);
    }

    public final T getValue() {
        return value.getValue();
    }

    public final String getDisplayName() {
        return value.getValue().getDisplayName();
    }

    // Other names the column factories read the type and the header text by.

    public final T getColumn() {
        return getValue();
    }

    public final T getKind() {
        return getValue();
    }

    public final String getColumnName() {
        return getDisplayName();
    }

    public final String getTitle() {
        return getDisplayName();
    }

    public final String getKey() {
        return getDisplayName();
    }
}
