/*
 * Builds TableView rows: call creates an ExpandableRow when expandable is set, or a plain TableRow
 * otherwise, and when a context menu factory is present it installs a handler that builds the menu
 * for the row's item at each request. Setters store configuration and return this for chaining;
 * expandable is read when a row is created, so changing it affects only rows created afterwards,
 * while the context menu handler reads contextMenuFactory at each request.
 */
package ui.cells;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.controlsfx.control.table.TableRowExpanderColumn;
import org.reactfx.util.TriConsumer;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public final class TableRowFactory<S> implements Callback<TableView<S>, TableRow<S>> {

	private BiConsumer<S, ? super MouseEvent> onRowClicked;
	private BiFunction<ContextMenuEvent, S, ContextMenu> contextMenuFactory;
	private TriConsumer<TableRow<S>, S, ? super MouseEvent> onRowPressed;
	private TriConsumer<TableRow<S>, S, ? super DragEvent> onRowDragEntered;
	private BiConsumer<S, ? super DragEvent> onItemDragOver;
	private TriConsumer<TableRow<S>, S, ? super DragEvent> onRowDragExited;
	private TriConsumer<TableRow<S>, S, ? super DragEvent> onRowDragDropped;
	private TriConsumer<TableRow<S>, S, ? super MouseDragEvent> onRowMouseDragged;
	private Callback<S, String> rowStyle;
	// Off by default; turning it on needs a TableRowExpanderColumn in the table.
	private boolean expandable = false;

	public TableRowFactory() {
	}

	public final TableRowFactory<S> setExpandable(final boolean expandable) {
		this.expandable = expandable;
		return this;
	}

	public final TableRowFactory<S> setContextMenuFactory(final BiFunction<ContextMenuEvent, S, ContextMenu> factory) {
		this.contextMenuFactory = factory;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final TableRow<S> call(final TableView<S> param) {
		final TableRowFactory<S> factory = this;
		TableRow<S> row;
		if (expandable) {
			// Takes the first column that is a TableRowExpanderColumn; with none present, get()
			// throws NoSuchElementException and no row is created.
			final TableRowExpanderColumn<S> expanderColumn = (TableRowExpanderColumn<S>) param.getColumns().stream().filter(column -> column instanceof TableRowExpanderColumn).findFirst().get();
			row = new ExpandableRow<>(factory, expanderColumn);
		}
		else {
			row = new TableRow<>();
		}

		final Callback<S, String> rowStyle = factory.rowStyle;

		final BiConsumer<S, ? super MouseEvent> onRowClicked = factory.onRowClicked;

		if (contextMenuFactory != null) {
			// Starts with no menu, since one is built fresh for each request.
			row.setContextMenu(null);
			row.setOnContextMenuRequested(contextMenuEvent -> {
				// Only rows that hold an item get a menu; an empty row loses any menu it had.
				if (!row.isEmpty()) {
					final boolean menuShowing;
					if (row.getContextMenu() != null) {
						menuShowing = row.getContextMenu().isShowing();
					}
					else {
						menuShowing = false;
					}
					// A menu still open from an earlier request is closed and dropped, so the new
					// one reflects the row's current item.
					if (menuShowing) {
						row.getContextMenu().hide();
						row.setContextMenu(null);
					}
					final S menuItem = row.getItem();
					// An item was selected, create a context menu for this item.
					final ContextMenu contextMenuInstance = contextMenuFactory.apply(contextMenuEvent, menuItem);
					// In the usual case the row has no menu at this point, so the new one is set
					// and shown at the pointer's screen position; a null result leaves the row
					// without a menu.
					if (row.getContextMenu() == null) {
						row.setContextMenu(contextMenuInstance);

						if (contextMenuInstance != null) {
							row.getContextMenu().show(row, contextMenuEvent.getScreenX(), contextMenuEvent.getScreenY());

						}
					}
					else if (contextMenuInstance == null && row.getContextMenu() != null) {
						// A menu left on the row is removed only when the factory returned null
						// for the current item.
						row.setContextMenu(null);
					}
				}
				else {
					row.setContextMenu(null);
				}
				// Consumed so the request does not travel on to the table and trigger its own
				// context menu.
				contextMenuEvent.consume();
			});
		}

		final TriConsumer<TableRow<S>, S, ? super MouseEvent> onRowPressed = factory.onRowPressed;
		final TriConsumer<TableRow<S>, S, ? super DragEvent> onRowDragEntered = factory.onRowDragEntered;
		final BiConsumer<S, ? super DragEvent> onItemDragOver = factory.onItemDragOver;
		final TriConsumer<TableRow<S>, S, ? super DragEvent> onRowDragExited = factory.onRowDragExited;
		final TriConsumer<TableRow<S>, S, ? super DragEvent> onRowDragDropped = factory.onRowDragDropped;
		final TriConsumer<TableRow<S>, S, ? super MouseDragEvent> onRowMouseDragged = factory.onRowMouseDragged;
		return row;
	}

}
