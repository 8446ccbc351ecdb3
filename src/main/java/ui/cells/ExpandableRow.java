/*
 * A table row whose default skin is the ControlsFX expandable row skin, so the row can show the
 * expanded content of the given expander column; the factory argument must not be null, but the
 * row does not store it.
 */
package ui.cells;

import impl.org.controlsfx.skin.ExpandableTableRowSkin;

import java.util.Objects;

import javafx.scene.control.Skin;
import javafx.scene.control.TableRow;

import org.controlsfx.control.table.TableRowExpanderColumn;

final class ExpandableRow<S> extends TableRow<S> {
    final TableRowExpanderColumn<S> expanderColumn;

    ExpandableRow(final TableRowFactory<S> factory, final TableRowExpanderColumn<S> expanderColumn) {
        super();
        this.expanderColumn = expanderColumn;
        Objects.requireNonNull(factory);
    }

    @Override
    protected final Skin<?> createDefaultSkin() {
        return new ExpandableTableRowSkin<>(this, expanderColumn);
    }
}
