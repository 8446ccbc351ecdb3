/*
 * Settings for KeyValueTableView, built through Lombok's builder and read only through getters.
 * They hold the name and value mappers, the loader, an optional edit action, the two columns, the
 * prompt text, the placeholder, the refresh flag, the compact flag and the initial-sort flag. The
 * builder adds alias setters that forward to the generated ones.
 */
package com.brabevex.common.javafx.gui.controls.table;

import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ListProperty;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class KeyValueTableOptions <T> {
    /**
     * KeyValueTableView and its view model dereference nameFunction, valueFunction, retrieveLogic,
     * columnKey and columnValue without checks, so each of these must be set.
     */
    private final Function<T, String> nameFunction;
    private final Function<T, String> valueFunction;
    private final Consumer<ListProperty<T>> retrieveLogic;
    /**
     * When this is null, the view adds neither an edit column nor an Edit menu item.
     */
    private Consumer<T> editConsumer;
    private TableColumn<T, String> columnKey;
    private TableColumn<T, String> columnValue;
    private String searchFieldPromptText;
    private Node tablePlaceholderText;
    /**
     * A builder that never sets this leaves it false, so no refresh button appears.
     */
    private boolean allowRefresh;
    /**
     * When this is null, the table's compact mode stays unbound.
     */
    private BooleanExpression showCompactTables;
    /**
     * Rows start sorted by name.
     */
    private boolean sorted;

    public static <T> KeyValueTableOptionsBuilder<T> newBuilder() {
        return builder();
    }

    /**
     * The other names the tables set the options by.
     */
    public static class KeyValueTableOptionsBuilder<T> {
        // raw parameters: callers pass raw columns, which must not make the builder raw
        @SuppressWarnings("unchecked")
        public KeyValueTableOptionsBuilder<T> keyColumn(TableColumn column) {
            // The unchecked warning comes from passing a raw TableColumn into the typed generated
            // setter.
            return columnKey(column);
        }

        @SuppressWarnings("unchecked")
        public KeyValueTableOptionsBuilder<T> valueColumn(TableColumn column) {
            return columnValue(column);
        }

        public KeyValueTableOptionsBuilder<T> keyMapper(Function<T, String> function) {
            return nameFunction(function);
        }

        public KeyValueTableOptionsBuilder<T> valueMapper(Function<T, String> function) {
            return valueFunction(function);
        }

        public KeyValueTableOptionsBuilder<T> filterPrompt(String text) {
            return searchFieldPromptText(text);
        }

        public KeyValueTableOptionsBuilder<T> placeholder(Node node) {
            return tablePlaceholderText(node);
        }

        public KeyValueTableOptionsBuilder<T> tablePlaceholder(Node node) {
            return tablePlaceholderText(node);
        }

        public KeyValueTableOptionsBuilder<T> tableSettings(BooleanExpression compactTables) {
            return showCompactTables(compactTables);
        }

        public KeyValueTableOptionsBuilder<T> loader(Consumer<ListProperty<T>> logic) {
            return retrieveLogic(logic);
        }
    }
}
