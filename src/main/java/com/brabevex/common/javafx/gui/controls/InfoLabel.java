/*
 * Puts a Label before the info icon and forwards its text, so a caption can carry an explanation
 * in the pop-over; the no-argument form starts empty.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.NamedArg;
import javafx.scene.control.Label;

/**
 * Label with info
 */
public class InfoLabel extends InfoFieldBase<Label>
{
	private final Label field;


	///////
	// Constructor
	///////
	public InfoLabel()
	{
		this("");
	}
	public InfoLabel(@NamedArg("text") final String text)
	{
		super(new Label(text), "info-label");

		// Initialize member reference(s)
		this.field = super.getField();
	}


	///////
	// Getters and setters
	///////
	public final String getText()
	{
		return this.field.getText();
	}
	public final void setText(final String text)
	{
		this.field.setText(text);
	}
}
