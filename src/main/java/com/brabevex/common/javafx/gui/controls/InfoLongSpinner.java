/*
 * Places a LongSpinner before the info icon and lets it take spare row width; it keeps no typed
 * reference and forwards nothing, so callers reach the spinner through getField().
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.controls.spinner.LongSpinner;

import javafx.beans.NamedArg;
import javafx.scene.layout.Priority;

/**
 * LongSpinner with info
 */
public class InfoLongSpinner extends InfoFieldBase<LongSpinner>
{
	///////
	// Constructor
	///////
	public InfoLongSpinner(@NamedArg("min") final long min, @NamedArg("max") final long max, @NamedArg("initialValue") final long initialValue, @NamedArg("nullable") final boolean nullable)
	{
		// The step stays an int and is fixed at 1 here, even though the values are long.
		this(min, max, initialValue, 1, nullable);
	}
	/**
	 * The defaults let FXML leave out any argument. They match LongSpinner's: step 1, not
	 * nullable.
	 */
	public InfoLongSpinner(@NamedArg(value = "min", defaultValue = "0") final long min,
			@NamedArg(value = "max", defaultValue = "9223372036854775807") final long max,
			@NamedArg(value = "initialValue", defaultValue = "0") final long initialValue,
			@NamedArg(value = "amountToStepBy", defaultValue = "1") final int amountToStepBy,
			@NamedArg(value = "nullable", defaultValue = "false") final boolean nullable)
	{
		super(new LongSpinner(min, max, initialValue, amountToStepBy, nullable), "info-spinner");

		// Field should use extra space
		this.setHgrow(getField(), Priority.SOMETIMES);
	}
}
