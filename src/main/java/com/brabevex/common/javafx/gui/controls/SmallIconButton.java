package com.brabevex.common.javafx.gui.controls;

/**
 * Button with icon. Size is set to be smaller than normal icon buttons.
 */
public class SmallIconButton extends IconButton
{
	///////
	// Constructor
	///////
	public SmallIconButton()
	{
		// Initialize defaults
		this.getStyleClass().add("icon-button-small");
	}

}
