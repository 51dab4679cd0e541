package com.bradenor.apertain;

/**
 * This Exception should raise for Mal operation of Apertain library.
 *
 */
public class ApertainException extends Exception {
	
	/**
	 * Fixed serial version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public ApertainException(String message) {
		super(message);
	}
}
