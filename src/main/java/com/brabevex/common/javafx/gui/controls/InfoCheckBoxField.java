/*
 * Puts a CheckBox before the info icon and exposes its selected property and text, so bindings
 * work on the row as on the check box.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckBox;

/**
 * CheckBox with info
 */
public class InfoCheckBoxField extends InfoFieldBase<CheckBox>
{
	private final CheckBox field;


	///////
	// Constructor
	///////
	public InfoCheckBoxField()
	{
		super(new CheckBox(), "info-checkbox");

		// Initialize member reference(s)
		this.field = super.getField();
	}


	///////
	// Getters and setters
	///////
	public BooleanProperty selectedProperty()
	{
		// Returns the check box's own property, so binding it binds the check box directly.
		return this.field.selectedProperty();
	}
	public final String getText()
	{
		return this.field.getText();
	}
	public final void setText(final String text)
	{
		this.field.setText(text);
	}
}
