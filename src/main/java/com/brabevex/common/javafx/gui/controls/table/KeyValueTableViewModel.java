/*
 * Holds the list the caller's loader fills, and formats rows for the clipboard. The constructor
 * runs the first load, and refresh reruns the loader against the same ListProperty. Nothing here
 * clears the list, so replacing or appending rows is up to the loader.
 */
package com.brabevex.common.javafx.gui.controls.table;

import com.brabevex.common.javafx.gui.ClipboardUtil;

import java.util.function.Consumer;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class KeyValueTableViewModel <T> {
    /**
     * The same instance lives for the model's whole lifetime, so the view's content binding stays
     * valid across refreshes.
     */
    private final ListProperty<T> items = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final Consumer<ListProperty<T>> retrieveLogic;
    private final KeyValueTableOptions<T> options;
    private final ClipboardUtil clipboardWriter;

    public KeyValueTableViewModel(ClipboardUtil clipboardWriter, KeyValueTableOptions<T> options) {
        this.retrieveLogic = options.getRetrieveLogic();
        this.options = options;
        this.clipboardWriter = clipboardWriter;
        // The loader is invoked before the constructor returns.
        refresh();
    }

    public final void refresh() {
        retrieveLogic.accept(items);
    }

    public final ListProperty<T> getItems() {
        return items;
    }

    // Copies "name = value" of the item to the clipboard
    public final void addRow(T item) {
        // A name "host" and value "db1" give the text "host = db1".
        String string = options.getNameFunction().apply(item) + " = " + options.getValueFunction().apply(item);
        ClipboardUtil.copyToClipboard(string);
    }
}
