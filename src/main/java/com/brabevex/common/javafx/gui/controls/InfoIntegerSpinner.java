/*
 * Places an IntegerSpinner before the info icon, lets it widen with the row and forwards the
 * prompt text to the spinner's editor. Two constructors give FXML either four or five named
 * arguments.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.controls.spinner.IntegerSpinner;

import javafx.beans.NamedArg;
import javafx.scene.layout.Priority;

/**
 * IntegerSpinner with info
 */
public class InfoIntegerSpinner extends InfoFieldBase<IntegerSpinner>
{
	private final IntegerSpinner field;


	///////
	// Constructor
	///////
	public InfoIntegerSpinner(@NamedArg("min") final int min, @NamedArg("max") final int max, @NamedArg("initialValue") final int initialValue, @NamedArg("nullable") final boolean nullable)
	{
		// Fixes the step at 1 for callers that give no step.
		this(min, max, initialValue, 1, nullable);
	}
	/**
	 * The defaults let FXML leave out any argument. They match IntegerSpinner's: step 1, not
	 * nullable.
	 */
	public InfoIntegerSpinner(@NamedArg(value = "min", defaultValue = "0") final int min,
			@NamedArg(value = "max", defaultValue = "2147483647") final int max,
			@NamedArg(value = "initialValue", defaultValue = "0") final int initialValue,
			@NamedArg(value = "amountToStepBy", defaultValue = "1") final int amountToStepBy,
			@NamedArg(value = "nullable", defaultValue = "false") final boolean nullable)
	{
		// All five values go to the IntegerSpinner unchanged; no range check happens here.
		super(new IntegerSpinner(min, max, initialValue, amountToStepBy, nullable), "info-spinner");

		// Initialize member reference(s)
		this.field = super.getField();

		// Field should use extra space
		this.setHgrow(field, Priority.SOMETIMES);
	}


	///////
	// Getters and setters
	///////
	public final String getPromptText()
	{
		// The prompt text belongs to the spinner's editor text field, not to the spinner.
		return this.field.getEditor().getPromptText();
	}
	public final void setPromptText(final String promptText)
	{
		this.field.getEditor().setPromptText(promptText);
	}
}
