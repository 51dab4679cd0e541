/*
 * Checked exception that carries only a message string for adapter errors.
 */
package com.bradenor.apertain.ui.messages;

public class AdapterException extends Exception {

	private static final long serialVersionUID = 2L;

	public AdapterException(String message) {
		super(message);
	}
}
