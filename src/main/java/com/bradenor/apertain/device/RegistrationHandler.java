package com.bradenor.apertain.device;

import android.os.Handler;
import android.os.Message;

/**
 * RegistrationHandler to intimate the service of the 
 * response from the server to execute the appropriate
 * methods
 * 
 *
 */
public class RegistrationHandler extends Handler {
	private RegistrationCallback callback = null;
	private int requestType = -1;
	
	/**
	 * RegistrationHandler Constructor
	 * @param callback Reference to the Registration Callback Object
	 * @param requestType Type of Request (Device or Application)
	 */
	public RegistrationHandler(RegistrationCallback callback, int requestType) {
		this.callback = callback;
		this.requestType = requestType;
	}
	
	/**
	 * <code>handleMessage</code> method to intimate the registration callback to 
	 * process the response based on request type
	 */
    public void handleMessage(Message msg) {
    	// Runs on the thread whose Looper the handler was created with. Only what 0 forwards the
    	// stored request type; other messages are ignored.
    	switch(msg.what) {
	    	// Message sent by the fetcher once the response is available
	    	case 0 : {
	        	callback.processResponse(requestType);
	        	break;
	    	}
    	}
    }
}
