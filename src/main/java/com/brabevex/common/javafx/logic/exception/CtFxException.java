/*
 * Checked exception carrying a message and an optional cause; MessageBox.grab throws it when the
 * mailbox folder is missing.
 */
package com.brabevex.common.javafx.logic.exception;

/**
 * Checked exception of the application; the unchecked sibling is {@link com.brabevex.common.CtError}.
 */
public class CtFxException extends Exception {

	private static final long serialVersionUID = 1L;

	public CtFxException(String message) {
		super(message);
	}

	public CtFxException(String message, Throwable cause) {
		super(message, cause);
	}
}
