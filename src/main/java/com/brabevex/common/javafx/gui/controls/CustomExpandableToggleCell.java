package com.brabevex.common.javafx.gui.controls;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

import org.controlsfx.control.table.TableRowExpanderColumn;

import com.brabevex.common.javafx.gui.icon.IconSet;

/**
 * Table cell with a button that toggles the expansion of its row.
 */
public class CustomExpandableToggleCell<T> extends TableCell<T, Boolean> {
	/** A style class used to mark any expander buttons */
	public static final String EXPANDER_BUTTON_STYLE_CLASS = "expander-button";

	protected final Button toggleButton = new Button();

	public CustomExpandableToggleCell(TableRowExpanderColumn<T> col) {
		// Clicking the button does not take keyboard focus away from the table.
		toggleButton.setFocusTraversable(false);
		// Remove the default button style.
		toggleButton.getStyleClass().remove("button");
		toggleButton.getStyleClass().addAll("icon-button","icon-button-small",EXPANDER_BUTTON_STYLE_CLASS);
		toggleButton.setPrefSize(16, 16);
		toggleButton.setPadding(new Insets(0,0,0,0));

		// the column toggles the row's expanded state
		toggleButton.setOnAction(evt -> col.toggleExpanded(getIndex()));
	}
	
	// called from updateItem
	protected void applyItem(Boolean item, boolean empty) {
		// Cells are reused, so the superclass update must run first to reset the cell's item and
		// empty state.
		super.updateItem(item, empty);
		// Null or empty cells drop the button and tooltip so a reused cell shows nothing stale.
		if (item != null && !empty) {

			toggleButton.setText(null);

			// true means the row is expanded, so the button offers to collapse it.
			if (item) {
				setTooltip(new Tooltip("Show less"));
				toggleButton.setGraphic(IconSet.ARROW_COLLAPSE_UP.getGraphicNode());
			} else {
				setTooltip(new Tooltip("Show more"));
				toggleButton.setGraphic(IconSet.ARROW_EXPAND_DOWN.getGraphicNode());
			}

			setGraphic(toggleButton);
		} else {
			setGraphic(null);
			setTooltip(null);
		}
	}


	@Override
	protected void updateItem(Boolean item, boolean empty) {
		applyItem(item, empty);
	}

}
