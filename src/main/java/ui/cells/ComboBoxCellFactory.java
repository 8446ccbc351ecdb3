/*
 * Builds ComboBox cells, used both for the drop-down entries and for the button cell that shows
 * the current selection. Callers set callbacks through chained setters such as setItemText and
 * then call install, which gives the combo its own button cell and registers this object as its
 * cell factory. Each cell redraws itself in updateItem: it first drops the bindings made for its
 * previous item, clears itself for an empty or null item, and otherwise sets its text and binds
 * each registered pseudo class to an observable computed from the item. The callback fields are
 * read at every update, so setting them after install affects later redraws.
 */
package ui.cells;

import com.tobiasdiez.easybind.Subscription;

import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import com.brabevex.common.javafx.gui.util.BindingUtils;

public final class ComboBoxCellFactory<T> implements Callback<ListView<T>, ListCell<T>> {

	/**
	 * Shared CSS pseudo class; an empty cell always switches it off so a reused cell does not keep
	 * an invalid look.
	 */
	private static final PseudoClass invalidPseudoClass = PseudoClass.getPseudoClass("invalid");

	private Callback<T, String> itemText;
	private Callback<T, Node> itemGraphic;
	private Callback<T, Tooltip> itemTooltip;
	private BiConsumer<T, ? super MouseEvent> onItemClicked;
	private Callback<T, String> itemStyle;
	private Callback<T, ContextMenu> itemContextMenu;
	private BiConsumer<T, ? super MouseEvent> onItemPressed;
	private BiConsumer<T, ? super DragEvent> onDragEntered;
	private BiConsumer<T, ? super DragEvent> onDragOver;
	private BiConsumer<T, ? super DragEvent> onDragExited;
	private BiConsumer<T, ? super DragEvent> onDragDropped;

	/**
	 * One callback per pseudo class, each producing the observable that turns that class on or off
	 * for an item; HashMap iteration means the bindings are made in no defined order.
	 */
	private final Map<PseudoClass, Callback<T, ObservableValue<Boolean>>> pseudoClassStates = new HashMap<>();
	private Callback<T, ValidationStatus> validationStatus;

	public ComboBoxCellFactory() {
	}

	/**
	 * Replaces any earlier text callback and returns this for chaining; while it is null,
	 * updateItem does not set any text.
	 */
	public final ComboBoxCellFactory<T> setItemText(final Callback<T, String> itemText) {
		this.itemText = itemText;
		return this;
	}

	/**
	 * The button cell is a separate instance from the list cells, since a cell can only sit in one
	 * place in the scene graph.
	 */
	public final void install(final ComboBox<T> combo) {
		combo.setButtonCell(createButtonCell());
		combo.setCellFactory(this);
	}

	private ListCell<T> createButtonCell() {
		return new ListCell<T>() {
			// Holds the pseudo-class bindings for the item currently shown, and only those, so
			// they can be released on the next update.
			final List<Subscription> subscriptions = new ArrayList<>();

			@Override
			protected final void updateItem(final T item, final boolean empty) {
				super.updateItem(item, empty);
				// Released before anything else so a recycled cell does not keep reacting to the
				// previous item's observables.
				subscriptions.forEach(Subscription::unsubscribe);
				subscriptions.clear();
				final T value = getItem();
				// The empty branch resets text, graphic, click handler, tooltip and the invalid
				// state, so nothing from an earlier item shows.
				if (empty || value == null) {
					setText(null);
					setGraphic(null);
					setOnMouseClicked(null);
					setTooltip(null);
					pseudoClassStateChanged(invalidPseudoClass, false);
					return;
				}
				if (itemText != null) {
					setText(itemText.call(value));
				}
				final Callback<T, Node> itemGraphic = ComboBoxCellFactory.this.itemGraphic;
				final BiConsumer<T, ? super MouseEvent> onItemClicked = ComboBoxCellFactory.this.onItemClicked;
				final Callback<T, String> itemStyle = ComboBoxCellFactory.this.itemStyle;
				final Callback<T, Tooltip> itemTooltip = ComboBoxCellFactory.this.itemTooltip;
				final Callback<T, ContextMenu> itemContextMenu = ComboBoxCellFactory.this.itemContextMenu;
				final BiConsumer<T, ? super MouseEvent> onItemPressed = ComboBoxCellFactory.this.onItemPressed;
				final BiConsumer<T, ? super DragEvent> onDragEntered = ComboBoxCellFactory.this.onDragEntered;
				final BiConsumer<T, ? super DragEvent> onDragOver = ComboBoxCellFactory.this.onDragOver;
				final BiConsumer<T, ? super DragEvent> onDragExited = ComboBoxCellFactory.this.onDragExited;
				final BiConsumer<T, ? super DragEvent> onDragDropped = ComboBoxCellFactory.this.onDragDropped;
				// For each entry the callback is called with the current item, its observable is
				// bound to the pseudo class, and the returned subscription is kept for the
				// unsubscribe at the next update.
				for (final Map.Entry<PseudoClass, Callback<T, ObservableValue<Boolean>>> entry : pseudoClassStates.entrySet()) {
					final Callback<T, ObservableValue<Boolean>> callback = entry.getValue();
					final ObservableValue<Boolean> boolExpr = callback.call(value);
					final Subscription binding = BindingUtils.bindPseudoClass(this, entry.getKey(), boolExpr);
					subscriptions.add(binding);
				}
				final Callback<T, ValidationStatus> validationStatus = ComboBoxCellFactory.this.validationStatus;
			}
		};
	}

	@Override
	public final ListCell<T> call(final ListView<T> listView) {
		// Every drop-down cell is a new instance built the same way as the button cell, so both
		// show items identically.
		return createButtonCell();
	}

}
