package com.bradenor.apertain.device;

import android.util.Log;

import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.json.JSONAsyncFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DeviceAppRegistration class to register a device 
 * or an application in the server
 * 
 *
 */
public class DeviceAppRegistration implements RegistrationCallback {
	private static final String TAG = "DeviceAppRegistration";
	/**
	 * Request types are given to RegistrationHandler and handed back to processResponse, which
	 * uses them to choose how the reply is read.
	 */
	public static final int REGISTER_DEVICE = 1;
	public static final int REGISTER_APPLICATION = 2;
	public static final int LIST_ALL_FEEDBACKS = 3;
	private boolean processingAsyncRequest = false;
	private JSONAsyncFetcher jsonFetcher = null;
	private String deviceUniqueID = "";
	private String deviceData = "";
	private String appUniqueID = "";
	private String appSignature = "";
	private String appData = "";
	private RegistrationContextCallback contextCallback = null;
	
	/**
	 * DeviceAppRegistration Constructor
	 * @param contextCallback Callback Reference
	 */
	public DeviceAppRegistration(RegistrationContextCallback contextCallback) {
		this.contextCallback = contextCallback;
	}
	
	/**
	 * <code>setDeviceInformation</code> method sets the device information
	 * @param deviceUniqueID Unique ID of the Device
	 * @param deviceData Device Data in the form of JSON serialized string
	 */
	public void setDeviceInformation(String deviceUniqueID, String deviceData) {
		this.deviceUniqueID = deviceUniqueID;
		this.deviceData = deviceData;
	}
	
	/**
	 * <code>setAppInformation</code> method sets the application information
	 * @param appUniqueID Unique ID of the Application
	 * @param appSignature Signature of the Application
	 * @param appData Data of the application in the form of JSON serialized string
	 */
	public void setAppInformation(String appUniqueID, String appSignature, String appData) {
		this.appUniqueID = appUniqueID;
		this.appSignature = appSignature;
		this.appData = appData;
	}

	/**
	 * <code>registerDevice</code> method calls the URL to register a particular device in the server
	 */
	public void registerDevice() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestURL", ApertainUtil.REGISTER_DEVICE_URL);
		params.put("deviceUniqueID", deviceUniqueID);
		params.put("deviceData", deviceData);
		RegistrationHandler jsonFetchHandler = new RegistrationHandler(this, REGISTER_DEVICE);
		// A fetcher runs once: each request gets its own, tied to its request type.
		jsonFetcher = new JSONAsyncFetcher(jsonFetchHandler);
		// Set before execute so that destroy knows to wait. It is cleared at the end of
		// processResponse.
		processingAsyncRequest = true;
		jsonFetcher.execute(params);
	}
	
	/**
	 * <code>registerApplication</code> method calls the URL to register a particular application in the server
	 */
	public void registerApplication() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestURL", ApertainUtil.REGISTER_APP_URL);
		params.put("appUniqueID", appUniqueID);
		params.put("appData", appData);
		RegistrationHandler jsonFetchHandler = new RegistrationHandler(this, REGISTER_APPLICATION);
		jsonFetcher = new JSONAsyncFetcher(jsonFetchHandler);
		processingAsyncRequest = true;
		jsonFetcher.execute(params);
	}
	
	/**
	 * <code>processResponse</code> method is overriden to handle the response after URL call.
	 * Processes the response JSON Object based on request type
	 * @param requestType Type of Request to the URL (Device or Application)
	 */
	@Override
	public void processResponse(int requestType) {
		// A missing or non-numeric errorCode or totalConversationCount throws; the exception is
		// logged and no callback for that type is made. For a device, the conversation count is
		// reported before the status, so both keys are needed to reach the status callback.
		// errorCode 0 maps to status 1, anything else to 0.
		JSONObject jsonObject = jsonFetcher.getResponse();
		try {
			if (jsonObject == null) {
				processingAsyncRequest = false;
				return;
			}
			if (requestType == REGISTER_DEVICE) {
				int errorCode = jsonObject.getInt("errorCode");
				int conversationCount = jsonObject.getInt("totalConversationCount");
				contextCallback.checkFeedBacksCount(conversationCount);
				if (errorCode == 0)
					contextCallback.updateDeviceRegistered(deviceUniqueID, 1);
				else
					contextCallback.updateDeviceRegistered(deviceUniqueID, 0);
			}
			else if (requestType == REGISTER_APPLICATION) {
				int errorCode = jsonObject.getInt("errorCode");
				if (errorCode == 0)
					contextCallback.updateAppRegistered(1);
				else
					contextCallback.updateAppRegistered(0);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Exception while processing JSON Object :: "+e.getMessage(), e);
		}
		processingAsyncRequest = false;
	}
	
	/**
	 * <code>destroy</code> method waits briefly for a pending request, cancels it if it
	 * is still running and releases the callback
	 */
	public void destroy() {
		// Blocks the caller, polling every 10 ms. After 101 polls, about one second, a fetcher
		// that is still running is cancelled with interruption and the wait ends.
		boolean cancelled = false;
		int sleepCount = 0;
		while (true) {
			if (!processingAsyncRequest) {
				break;
			}
			sleepCount ++;
			try {
				Thread.sleep(10);
			}
			catch (Exception ee) {
				Log.e(TAG, "Exception at thread sleep :: "+ee.getMessage(), ee);
			}
			if (sleepCount > 100) {
				if (jsonFetcher != null && !cancelled) {
					jsonFetcher.cancel(true);
					cancelled = true;
				}
				break;
			}
		}
		contextCallback = null;
	}
}
