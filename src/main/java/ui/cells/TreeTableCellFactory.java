/*
 * Configures tree-table cells for columns whose value is the tree item's own value, so every
 * callback receives the row object itself. The with* methods store callbacks and return this for
 * chaining; install sets the column's value factory and registers this object as its cell factory;
 * call gives each new cell a reference to this factory, which TreeTableCellImpl reads on each
 * update.
 */
package ui.cells;

import java.util.function.BiFunction;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import com.brabevex.common.javafx.gui.icon.IconSpec;

public final class TreeTableCellFactory<S> implements Callback<TreeTableColumn<S, S>, TreeTableCell<S, S>> {

	/**
	 * Receives the cell's current inline style and the item and returns the style to set, so it
	 * can add to what is already there.
	 */
	BiFunction<String, S, String>							styleOf			= null;
	Callback<S, String>								textOf			= null;
	Callback<S, Node>									graphicOf		= null;
	Callback<S, EventHandler<? super MouseEvent>>		onClickOf		= null;
	Callback<S, String>								tooltipOf		= null;

	public final TreeTableCellFactory<S> withStyle(final BiFunction<String, S, String> style) {
		this.styleOf = style;
		return this;
	}

	public final TreeTableCellFactory<S> withText(final Callback<S, String> text) {
		this.textOf = text;
		return this;
	}

	public final TreeTableCellFactory<S> withGraphic(final Callback<S, Node> graphic) {
		this.graphicOf = graphic;
		return this;
	}

	public final TreeTableCellFactory<S> withIcon(final Callback<S, IconSpec> callback) {
		// Shares the graphic field with withGraphic, so whichever of the two is called last
		// decides the graphic; the icon callback must not return null.
		this.graphicOf = item -> callback.call(item).getGraphicNode();
		return this;
	}

	public final TreeTableCellFactory<S> withTooltip(final Callback<S, String> tooltip) {
		this.tooltipOf = tooltip;
		return this;
	}

	public final void install(TreeTableColumn<S, S> column) {
		// Makes the cell's item the TreeItem's value, which is why the column is typed <S, S>.
		column.setCellValueFactory(features -> features.getValue().valueProperty());
		column.setCellFactory(this);
	}

	@Override
	public final TreeTableCell<S, S> call(TreeTableColumn<S, S> column) {
		return new TreeTableCellImpl<>(this);
	}

}
