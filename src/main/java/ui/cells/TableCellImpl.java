/*
 * Table cell that draws its item through the callbacks of the TableCellFactory it is given. On
 * each update it clears itself when there is no item or no row item, and otherwise sets text,
 * graphic and tooltip and installs a click handler tied to the item and row item of that update.
 */
package ui.cells;

import com.brabevex.common.util.TextUtils;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.binding.BooleanExpression;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.stage.Screen;

final class TableCellImpl<S, T> extends TableCell<S, T> {

	final TableCellFactory<S, T> factory;

	TableCellImpl(final TableCellFactory<S, T> factory) {
		super();
		this.factory = Objects.requireNonNull(factory);
	}

	@Override
	protected final void updateItem(final T item, final boolean empty) {
		super.updateItem(item, empty);
		// Besides an empty cell, a missing row or row item also clears the cell, because the
		// graphic, tooltip and click callbacks all take the row item.
		if (empty || item == null || getTableRow() == null || getTableRow().getItem() == null) {
			setText(null);
			setGraphic(null);
			setOnMouseClicked(null);
			setTooltip(null);
			return;
		}
		final S rowItem = (S) getTableRow().getItem();
		if (factory.textOf != null) {
			setText(factory.textOf.apply(item));
		}
		if (factory.graphicOf != null) {
			setGraphic(factory.graphicOf.apply(rowItem, item));
		}
		// The tooltip callback wins when set; otherwise, with autoTooltip on, the text just set
		// from textOf becomes the tooltip.
		if (factory.tooltipOf != null || factory.autoTooltip) {
			final String tooltipText = factory.tooltipOf != null ? factory.tooltipOf.apply(rowItem, item) : getText();
			// Blank or null text removes any tooltip, so a recycled cell keeps none from an
			// earlier item.
			if (TextUtils.isNotBlank(tooltipText)) {
				final Rectangle2D bounds = Screen.getPrimary().getBounds();
				final Tooltip tooltip = new Tooltip(tooltipText);
				// Caps the width at two thirds of the primary screen, e.g. 1920 px wide gives 1280
				// px, and wraps longer text onto more lines.
				tooltip.setMaxWidth(bounds.getWidth() * 2 / 3);
				tooltip.setWrapText(true);
				this.setTooltip(tooltip);
			} else {
				setTooltip(null);
			}
		}
		final Function<T, ContextMenu> contextMenuOf = factory.contextMenuOf;
		// Replaced on every update; the lambda captures this update's rowItem and item and asks
		// clickHandlerOf for a fresh handler on each click.
		setOnMouseClicked(event -> {
			if (factory.clickHandlerOf != null) {
				factory.clickHandlerOf.apply(rowItem, item).handle(event);
			}
			final BiFunction<S, T, ContextMenu> contextMenuOfRow = factory.contextMenuOfRow;
		});
		final Function<T, BooleanExpression> disabledOf = factory.disabledOf;
		final Function<T, BooleanExpression> editableOf = factory.editableOf;
		
	}

}
