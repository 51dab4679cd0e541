package com.bradenor.apertain.device;

/**
 * RegistrationCallback interface to process the response
 * based on the type of request to URL in the server
 * 
 *
 */
public interface RegistrationCallback {
	/**
	 * <code>processResponse</code> method to handle the response after URL call.
	 * Processes the response JSON Object based on request type
	 * @param requestType Type of Request to the URL (Device or Application)
	 */
	public void processResponse(int requestType);
}
