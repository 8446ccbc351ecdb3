/*
 * Adds the info icon to a ComboBox and lets the combo box stretch.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Priority;

/**
 * ComboBox with info
 */
public class InfoComboBox<T> extends InfoFieldBase<ComboBox<T>>
{
	///////
	// Constructor
	///////
	public InfoComboBox()
	{
		super(new ComboBox<>(), "info-combobox");

		// Field should use extra space
		super.getField().setMaxWidth(Double.MAX_VALUE);
		// SOMETIMES takes spare width only when no child set to ALWAYS claims it.
		this.setHgrow(super.getField(), Priority.SOMETIMES);
	}
}
