/*
 * Two-button segmented control for a yes/no choice: the first button starts selected, a listener
 * on the toggle group keeps one button selected at all times, and a string binding exposes the
 * label of the current choice.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.NamedArg;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;

import org.controlsfx.control.SegmentedButton;

public class YesNoSegmentedButton extends SegmentedButton
{
	
	///////
	// Constructor
	///////
	public YesNoSegmentedButton(@NamedArg("yesText") final String yesText, @NamedArg("noText") final String noText)
	{
		// Create the segmented button with two buttons
		final ToggleButton firstButton = new ToggleButton(yesText);
		final ToggleButton secondButton = new ToggleButton(noText);
		this.getButtons().addAll(firstButton, secondButton);

		// Style segment button
		this.getStyleClass().add("yes-no-toggle-buttons");

		// Set the first button "checked" by default
		firstButton.setSelected(true);

		// Ensure users can't deselect by requiring one 'checked'
		this.getToggleGroup().selectedToggleProperty().addListener((final ObservableValue<? extends Toggle> observable, final Toggle oldToggle, final Toggle newToggle) ->
		{
			// Clicking the selected button deselects it and leaves no toggle; restoring oldToggle
			// keeps exactly one of the two buttons selected.
			if (newToggle == null)
			{
				oldToggle.setSelected(true);
			}
		});

	}


	///////
	// Methods
	///////
	public StringBinding getSelectedButtonTextBinding()
	{
		// The binding depends on the selected-toggle property, so it recomputes whenever the
		// choice changes and returns that button's label, e.g. noText after the second button is
		// picked.
		return Bindings.createStringBinding(() ->
		{
			Toggle selectedToggle;
			if ((selectedToggle = this.getToggleGroup().getSelectedToggle()) != null)
			{
				return ((ToggleButton) selectedToggle).getText();
			}
			return null;
		}, this.getToggleGroup().selectedToggleProperty());
	}


}
