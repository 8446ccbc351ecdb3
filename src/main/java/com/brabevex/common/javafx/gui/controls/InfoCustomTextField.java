/*
 * Puts a ControlsFX CustomTextField, by default with a clear button, before the info icon and
 * forwards text and prompt text to it. The field widens with its row while the icon keeps its
 * size.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.NamedArg;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;

/**
 * ControlsFX CustomTextField with info, optionally with a clear button
 */
public class InfoCustomTextField extends InfoFieldBase<CustomTextField>
{
	private final CustomTextField field;


	///////
	// Constructor
	///////
	public InfoCustomTextField()
	{
		// Every caller wants the clear button, so it is the default
		this(true);
	}
	public InfoCustomTextField(@NamedArg("clearable") final boolean clearable)
	{
		// The field is built in a static helper because nothing may run on the instance before the
		// super call.
		super(createField(clearable), "info-textfield");

		// Initialize member reference(s)
		this.field = super.getField();

		// Field should use extra space
		this.setHgrow(field, Priority.SOMETIMES);
	}

	private static CustomTextField createField(final boolean clearable)
	{
		// createClearableTextField builds a CustomTextField with the clear button on its right
		return clearable ? (CustomTextField) TextFields.createClearableTextField() : new CustomTextField();
	}


	///////
	// Getters and setters
	///////
	public StringProperty textProperty()
	{
		// Returns the inner field's own property, so a binding follows every change to the field's
		// text, whether typed or set in code.
		return this.field.textProperty();
	}
	public final String getText()
	{
		return this.field.getText();
	}
	public final void setText(final String text)
	{
		this.field.setText(text);
	}
	public final String getPromptText()
	{
		return this.field.getPromptText();
	}
	public final void setPromptText(final String promptText)
	{
		this.field.setPromptText(promptText);
	}
}
