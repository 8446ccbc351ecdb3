/*
 * Configures TableView cells: the with* methods store per-item callbacks in package-visible fields
 * and return this for chaining, and call gives each new cell a reference to this factory, so
 * TableCellImpl reads the current fields on every update. Callbacks that need only the item are
 * wrapped into two-argument functions that ignore the row item.
 */
package ui.cells;

import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.binding.BooleanExpression;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public final class TableCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

	Function<T, String>							textOf				= null;
	BiFunction<S, T, Node>						graphicOf			= null;
	BiFunction<S, T, EventHandler<? super MouseEvent>> clickHandlerOf = null;
	Function<T, BooleanExpression>	disabledOf			= null;
	Function<T, BooleanExpression>	editableOf			= null;
	BiFunction<S, T, String>				tooltipOf			= null;
	Function<T, ContextMenu>				contextMenuOf		= null;
	BiFunction<S, T, ContextMenu>		contextMenuOfRow	= null;
	/**
	 * On by default: with no tooltip callback, cells use their own displayed text as the tooltip.
	 */
	boolean										autoTooltip			= true;

	public final TableCellFactory<S, T> withText(final Function<T, String> text) {
		this.textOf = text;
		return this;
	}

	public final TableCellFactory<S, T> withGraphic(final Function<T, Node> graphic) {
		// Adapts a single-argument function to the (rowItem, item) form the cell calls, ignoring
		// the row item.
		this.graphicOf = (rowItem, item) -> graphic.apply(item);
		return this;
	}

	public final TableCellFactory<S, T> withTooltip(final Function<T, String> tooltip) {
		this.tooltipOf = (rowItem, item) -> tooltip.apply(item);
		return this;
	}

	public final TableCellFactory<S, T> withOnClick(final Function<T, EventHandler<? super MouseEvent>> onClick) {
		this.clickHandlerOf = (rowItem, item) -> onClick.apply(item);
		return this;
	}

	@Override
	public final TableCell<S, T> call(final TableColumn<S, T> column) {
		return new TableCellImpl<>(this);
	}

}
