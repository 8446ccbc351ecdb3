package com.brabevex.common.javafx.gui.controls;

import javafx.scene.control.Button;

/**
 * Button showing only an icon, styled by the "icon-button" rules.
 */
public class IconButton extends Button
{
	///////
	// Constructor
	///////
	public IconButton()
	{
		// Like IconSpec.createButton: setAll drops the default "button" class, so only the
		// icon-button rules apply
		this.getStyleClass().setAll("icon-button");
	}

}
