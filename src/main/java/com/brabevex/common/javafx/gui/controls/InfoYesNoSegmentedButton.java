/*
 * Puts a YesNoSegmentedButton into the info-field base; the labels default to Yes and No, or come
 * from named arguments so FXML can pass yesText and noText.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.NamedArg;

public class InfoYesNoSegmentedButton extends InfoFieldBase<YesNoSegmentedButton>
{
	private YesNoSegmentedButton field;


	///////
	// Constructor
	///////
	public InfoYesNoSegmentedButton()
	{
		super(new YesNoSegmentedButton("Yes", "No"), "info-toggle-button");
	}
	public InfoYesNoSegmentedButton(@NamedArg("yesText") final String yesText, @NamedArg("noText") final String noText)
	{
		super(new YesNoSegmentedButton(yesText, noText), "info-toggle-button");
	}

}
