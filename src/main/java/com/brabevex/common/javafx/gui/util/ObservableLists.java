/*
 * Gives callers an ObservableList for any list without wrapping a list that is already observable.
 */
package com.brabevex.common.javafx.gui.util;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Helpers for observable lists.
 */
public final class ObservableLists {

    private ObservableLists() {
    }

    /**
     * @return the list itself if it is observable, else an observable list backed by it
     */
    public static <T> ObservableList<T> wrap(List<T> list) {
        if (list instanceof ObservableList<T> observable) {
            return observable;
        }
        // The wrapper writes through to the given list, but changes made to that list directly
        // fire no change events.
        return FXCollections.observableList(list);
    }
}
