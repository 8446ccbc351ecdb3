/*
 * Wraps a TextArea in the info-field base class and passes text, prompt text and formatter calls
 * through to it. It also adds a listener that cuts the text back to a length limit, and the field
 * takes spare horizontal space.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.Priority;

/**
 * Stylized TextArea with info
 */
public class InfoTextArea extends InfoFieldBase<TextArea>
{
	/**
	 * Control returned by the base class's getField, kept so every accessor below can reach it
	 * directly.
	 */
	private final TextArea field;


	///////
	// Constructor
	///////
	public InfoTextArea()
	{
		super(new TextArea(), "info-textarea");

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
		// Each call adds another listener, so with several limits the smallest one ends up in
		// effect.
		final ChangeListener<String> listener = (final ObservableValue<? extends String> observable, final String oldValue, final String newValue) ->
		{
			if (field.getText().length() > maxLength)
			{
				final String limitedText = field.getText().substring(0, maxLength);
				// Setting the text fires this listener again, but the length now equals maxLength,
				// so the check fails and the recursion stops; e.g. maxLength 5 and pasted
				// "abcdefg" leave "abcde".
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
	public final String getPromptText()
	{
		return this.field.getPromptText();
	}
	public final void setPromptText(final String promptText)
	{
		this.field.setPromptText(promptText);
	}
	public <E> StringProperty textProperty()
	{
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
}
