/*
 * List property whose contents are reloaded on demand by a pluggable refresher set through the
 * Lombok-generated setter; the no-argument constructor leaves the list value null.
 */
package app.property;

import java.util.function.Consumer;

import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RefreshableListProperty<T, P> extends SimpleListProperty<T> {

    @Setter
    private Consumer<P> refresher;

    public RefreshableListProperty(ObservableList<T> list) {
        super(list);
    }

    public RefreshableListProperty() {
        super();
    }

    public final void refresh() {
        if (refresher != null) {
            // The refresher always receives null; P only types the consumer.
            refresher.accept(null);
        } else {
            throw new IllegalStateException("Refresh logic not set");
        }
    }
}
