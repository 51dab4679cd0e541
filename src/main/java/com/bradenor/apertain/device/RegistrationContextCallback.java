package com.bradenor.apertain.device;

/**
 * RegistrationContextCallback interface to receive the results
 * of the registration requests to the server
 * 
 *
 */
public interface RegistrationContextCallback {
	/**
	 * <code>updateDeviceRegistered</code> method to update if the device is
	 * successfully registered or not in the server
	 * 
	 * @param deviceUniqueID Unique ID of the device
	 * @param status Registration status
	 */
	public void updateDeviceRegistered(String deviceUniqueID, int status);
		
	/**
	 * <code>updateAppRegistered</code> method to update whether the application
	 * has been successfully registered in the server or not
	 * 
	 * @param status Registration status
	 */
	public void updateAppRegistered(int status);
		
	/**
	 * <code>checkFeedBacksCount</code> method to pass on the number of
	 * conversations/feedbacks between the user and the 
	 * application owner
	 * 
	 * @param conversationCount Total conversation count
	 */
	public void checkFeedBacksCount(int conversationCount);
}
