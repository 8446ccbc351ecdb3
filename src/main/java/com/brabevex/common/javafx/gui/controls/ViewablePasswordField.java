package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.icon.IconSet;

import javafx.scene.input.MouseEvent;

import org.controlsfx.control.textfield.CustomPasswordField;

/**
 * Password field with a icon on the right that can be pressed to show plaintext
 */
public class ViewablePasswordField extends CustomPasswordField
{
	private String savedText = "";
	private int savedCaretPosition = 0;

	
	///////
	// Constructor
	///////
	public ViewablePasswordField() {
		
		// Add icon event handlers
		this.setupRevealIcon();

	}
	
	
	/**
	 * Release and exit both hide the text. Moving the pointer off the icon while it is pressed
	 * therefore also hides it.
	 */
	private void setupRevealIcon() {
		
		// Add icon
		this.setRight(IconSet.PASSWORD_REVEALED.getGraphicNode());
		
		// Add event filter to reveal text on mouse press
		this.getRight().addEventFilter(MouseEvent.MOUSE_PRESSED, event -> this.revealText((MouseEvent) event));
		this.getRight().addEventFilter(MouseEvent.MOUSE_RELEASED, event -> this.hideText((MouseEvent) event));
		this.getRight().addEventFilter(MouseEvent.MOUSE_EXITED, event -> this.hideText((MouseEvent) event));
			
	}
		
	/**
	 * While pressed, the password is moved into the prompt text and the field is cleared, so the
	 * characters show in plain form. The caret is saved so it can be put back.
	 */
	private void revealText(final MouseEvent event) {
						
		// Save current state
		this.savedText = this.getText();
		this.savedCaretPosition = this.getCaretPosition();
		
		// Clear text
		this.clear();
		
		// Show saved text as prompt
		this.setPromptText(this.savedText);
				
	}
	
	/**
	 * Does nothing when nothing was saved. This makes the second call, from release after exit, a
	 * no-op.
	 */
	private void hideText(final MouseEvent event) {
				
		// Check for saved text
		if(!"".equals(this.savedText)) {
			
			// Restore saved text
			this.setText(this.savedText);
			this.positionCaret(this.savedCaretPosition);
			this.setPromptText("");
			
			// Reset
			this.savedText = "";
			this.savedCaretPosition = 0;
			
		}
	}

}
