/*
 * Holds an immutable pair of a table row and one column's value for it. getItem and getRow return
 * the same row, and getValue and getCount return the same value.
 */
package com.brabevex.kafkio.gui.common;

/**
 * A table row paired with the value one column shows of it, so a column can sort by the value and
 * break ties by the row.
 *
 * @param <S> the row type
 * @param <V> the value type
 */
public class CellValue<S, V> {
    private final S item;
    private final V value;

    public CellValue(S item, V value) {
        this.item = item;
        this.value = value;
    }

    public S getItem() {
        return item;
    }

    public S getRow() {
        return item;
    }

    public V getValue() {
        return value;
    }

    /**
     * The value of a count column.
     */
    public V getCount() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf prints a null value as "null" instead of throwing.
        return String.valueOf(value);
    }
}
