/*
 * Tree-table cell that draws its item through the callbacks of the TreeTableCellFactory it is
 * given. An empty or null item clears text, graphic, click handler and tooltip; otherwise text,
 * style, graphic and tooltip come from whichever callbacks are set.
 */
package ui.cells;

import com.brabevex.common.util.TextUtils;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeTableCell;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

final class TreeTableCellImpl<S> extends TreeTableCell<S, S> {
	
	final TreeTableCellFactory<S> factory;
	
	TreeTableCellImpl(final TreeTableCellFactory<S> factory) {
		super();
		this.factory = Objects.requireNonNull(factory);
	}
	
    @Override
    protected final void updateItem(final S item, final boolean empty) {
        super.updateItem(item, empty);
        // Style is not reset here, so an empty cell keeps the inline style of its last item.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            setOnMouseClicked(null);
            setTooltip(null);
            return;
        }
        if (factory.textOf != null) {
            setText(factory.textOf.call(item));
        }
        if (factory.styleOf != null) {
            // The current style is passed in, so the callback also sees what earlier updates of
            // this reused cell left behind.
            setStyle(factory.styleOf.apply(this.getStyle(), item));
        }
        if (factory.graphicOf != null) {
            setGraphic(factory.graphicOf.call(item));
        }
        // The callback runs only when set; a blank or null result removes any tooltip from an
        // earlier item.
        final String tooltipText = factory.tooltipOf == null ? null : factory.tooltipOf.call(item);
        if (factory.tooltipOf != null && TextUtils.isNotBlank(tooltipText)) {
        	setTooltip(new Tooltip(tooltipText));
        } else {
        	setTooltip(null);
        }
        final Callback<S, EventHandler<? super MouseEvent>> onClickOf = factory.onClickOf;
        
    }

}
