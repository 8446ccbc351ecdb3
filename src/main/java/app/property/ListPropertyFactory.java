/*
 * Builds a RefreshableListProperty around a new empty observable list; its refresher is unset, so
 * refresh throws until one is set.
 */
package app.property;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class ListPropertyFactory {

    public static <E, P> RefreshableListProperty<E, P> create() {
        ObservableList<E> list = FXCollections.observableArrayList();
        return new RefreshableListProperty<>(list);
    }

}
