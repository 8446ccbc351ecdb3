/*
 * Holds the records of one result and the chain that displays them. The item list feeds the filter
 * search bar's filtered list, which in turn feeds a SortedList that subclasses hand to their table
 * views. Subclasses add records through getItems and build columns with createColumn, and the
 * filter matches on each record's text. toJson and createTextArea are shared helpers for showing
 * JSON values.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.resultstable;

import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.KsqlRecord;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.util.Callback;

/**
 * The records of one result with their filter bar: records are added to the item list and shown
 * filtered and sorted.
 */
public abstract class BaseResultsTable<T extends KsqlRecord<?>> {

    /**
     * One shared mapper for all tables, used here for pretty printing and by subclasses to turn
     * values into JSON trees.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();

    private final ObservableList<T> items = FXCollections.observableArrayList();
    private final FilterSearchHbox<T> searchBar;
    /**
     * Wraps the filtered list, so sorting applies only to the rows left after filtering; with no
     * comparator set it keeps the filtered order.
     */
    protected final SortedList<T> sortedItems;

    protected BaseResultsTable() {
        // Built in the constructor before sortedItems, since the sorted list wraps this bar's
        // filtered list; records are matched by their KsqlRecord text.
        searchBar = FilterSearchFactory.createFilterSearchBox(Localizer.translate("Filter results..."), items, KsqlRecord::getText);
        sortedItems = new SortedList<>(searchBar.getFilteredList());
    }

    public ObservableList<T> getItems() {
        return items;
    }

    public Node getSearchBar() {
        return searchBar;
    }

    protected FilterSearchHbox<T> searchBar() {
        return searchBar;
    }

    @SuppressWarnings("unchecked")
    protected <V> TableColumn<T, V> createColumn(String name,
                                                 Callback<TableColumn.CellDataFeatures<T, V>, ? extends ObservableValue<? extends V>> value) {
        TableColumn<T, V> column = new TableColumn<>(name);
        // read only, so a value of a subtype of V serves as one of V
        column.setCellValueFactory(features -> (ObservableValue<V>) value.call(features));
        return column;
    }

    /**
     * A read-only, wrapping text area three rows tall, for showing long values such as
     * pretty-printed JSON.
     */
    protected TextArea createTextArea() {
        TextArea area = new TextArea();
        area.setEditable(false);
        area.setWrapText(true);
        area.setPrefRowCount(3);
        return area;
    }

    /**
     * Null gives null rather than the text "null", so empty values stay empty. Pretty printing
     * spreads an object over several lines, and if writing fails the node's compact toString is
     * used instead.
     */
    protected String toJson(JsonNode node) {
        if (node == null) {
            return null;
        }
        try {
            return JSON.writerWithDefaultPrettyPrinter().writeValueAsString(node);
        } catch (JsonProcessingException e) {
            return node.toString();
        }
    }
}
