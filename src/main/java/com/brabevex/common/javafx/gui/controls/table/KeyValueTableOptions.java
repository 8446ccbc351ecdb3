package com.brabevex.common.javafx.gui.controls.table;

import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ListProperty;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;

import lombok.Builder;
import lombok.Getter;

/**
 * Built through the Lombok builder. KeyValueTableView uses the name and value functions, the
 * retrieve logic and both columns without null checks; editConsumer and showCompactTables may stay
 * null.
 */
@Builder
@Getter
public class KeyValueTableOptions <T> {
    private final Function<T, String> nameFunction;
    private final Function<T, String> valueFunction;
    private final Consumer<ListProperty<T>> retrieveLogic;
    private Consumer<T> editConsumer;
    private TableColumn<T, String> columnKey;
    private TableColumn<T, String> columnValue;
    private String searchFieldPromptText;
    private Node tablePlaceholderText;
    private boolean allowRefresh;
    private BooleanExpression showCompactTables;
}
