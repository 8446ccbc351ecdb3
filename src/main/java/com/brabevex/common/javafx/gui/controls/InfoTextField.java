/*
 * Wraps a TextField in the info-field base class, passing text, prompt text and formatter calls
 * through to it and offering a listener that trims input to a length limit; the field is set to
 * take spare horizontal space.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.Priority;

/**
 * Stylized TextField with info
 */
public class InfoTextField extends InfoFieldBase<TextField> {
	
	/**
	 * Cached from getField in the constructor; all delegating methods use this reference.
	 */
	private final TextField field;
	
	
	///////
	// Constructor
	///////
	public InfoTextField()
	{
		super(new TextField(), "info-textfield");
		
		// Initialize member reference(s)
		this.field = super.getField();
		
		// Field should use extra space
		this.setHgrow(field, Priority.SOMETIMES);
	}
	
	
	///////
	// Public methods
	///////
	public void setTextFormatter(final TextFormatter<?> formatter)
	{
		field.setTextFormatter(formatter);
	}
	public void addTextLimiter(final int maxLength) {
		final ChangeListener<String> listener = (final ObservableValue<? extends String> observable, final String oldValue, final String newValue) ->
		{
			// Reads the live text rather than newValue; after truncation the re-fired listener
			// sees a length equal to maxLength and does nothing, so e.g. limit 3 turns "hello"
			// into "hel".
			if (field.getText().length() > maxLength)
			{
				final String limitedText = field.getText().substring(0, maxLength);
				field.setText(limitedText);
			}
		};
		field.textProperty().addListener(listener);
	}
	
	
	///////
	// Getters and setters
	///////
	public <E> StringProperty promptTextProperty()
	{
		return this.field.promptTextProperty();
	}
	public <E> StringProperty textProperty()
	{
		return this.field.textProperty();
	}
	public final String getPromptText()
	{
		return this.field.getPromptText();
	}
	public final void setPromptText(final String promptText)
	{
		this.field.setPromptText(promptText);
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
