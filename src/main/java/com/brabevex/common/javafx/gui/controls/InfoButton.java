/*
 * Wraps a plain Button with the info icon of InfoFieldBase and forwards the text and action
 * handler to it, so FXML can use the whole row like a button.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.NamedArg;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Button with info
 */
public class InfoButton extends InfoFieldBase<Button>
{
	private final Button field;


	///////
	// Constructor
	///////
	public InfoButton()
	{
		this("");
	}
	public InfoButton(@NamedArg("text") final String text)
	{
		super(new Button(text), "info-button");

		// Initialize member reference(s)
		this.field = super.getField();
	}


	///////
	// Getters and setters
	///////
	public final EventHandler<ActionEvent> getOnAction()
	{
		// Handlers act on the inner button only; clicks on the info icon are consumed and never
		// fire them.
		return this.field.getOnAction();
	}
	public final void setOnAction(final EventHandler<ActionEvent> handler)
	{
		this.field.setOnAction(handler);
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
