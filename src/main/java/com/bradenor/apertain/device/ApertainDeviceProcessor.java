/*
 * Registers the device and the app with a remote service, syncs feedback lists, and records
 * results in ApertainDB. registerDevice and registerApplication each skip work the database
 * already marks as registered. Otherwise they encrypt the serialized info with BlowfishEncryption
 * and start a DeviceAppRegistration, which reports back through updateDeviceRegistered or
 * updateAppRegistered. registerApplication must run before updateAppRegistered, because it stores
 * the app ID and signature that the callback writes out. checkFeedBacksCount compares a remote
 * feedback count with the local one and issues paged listFeedbacks requests through
 * ApertainMessageUtil, with getFeedBackData building each request body from the offset and limit
 * fields.
 */
package com.bradenor.apertain.device;

import android.content.Context;
import android.util.Log;

import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.ui.messages.ApertainMessageUtil;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.BlowfishEncryption;
import com.bradenor.apertain.util.DroidDeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApertainDeviceProcessor implements RegistrationContextCallback {

	private static final String TAG = "ApertainDeviceProcessor";
	private Context context = null;
	/**
	 * Every registration started here is kept so destroy can release it. The constructor creates
	 * the list and destroy sets it to null.
	 */
	private List<DeviceAppRegistration> deviceProcessors = null;
	private String secretKeyForEncrypt = "SECRET_KEY_PLACEHOLDER";
	/**
	 * updateAppRegistered and getFeedBackData overwrite this with the device's current ID.
	 */
	private String deviceUniqueID = "";
	/**
	 * registerApplication sets this, and updateAppRegistered reads it later.
	 */
	private String appUniqueID = "";
	private String appSignature = "";
	
	public ApertainDeviceProcessor(Context context) {
		this.context = context;
		// This is always true here because the field starts null, so the constructor always builds
		// a new list.
		if(deviceProcessors == null)
			deviceProcessors = new ArrayList<DeviceAppRegistration>();
	}
	
	/**
	 * This method will serialize the device information, encrypt it and register it through
	 * DeviceAppRegistration. The result is reported back through the registration callbacks.
	 */
	public void registerDevice() {
		// Offline means no device registration attempt. registerApplication has no such check.
		if(!ApertainUtil.isOnline(context)) {
			return;
		}
		
		DeviceInfo deviceInfo = new DeviceInfo(context);
		String deviceUniqueID = deviceInfo.getDeviceUniqueID();
		String deviceData = deviceInfo.getData();
		ApertainDB apertainDB = new ApertainDB(context);
		// If the device is already recorded as registered, its info and the database are released
		// and no request is made.
		if(apertainDB.isDeviceRegistered(deviceInfo)) {
			deviceInfo.destroy();
			apertainDB.close();
			return;
		}
		try {
			BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
			String deviceEncryptedData = bfishEncrypt.encrypt(deviceData, secretKeyForEncrypt);
			DeviceAppRegistration deviceAppRegistration = new DeviceAppRegistration(ApertainDeviceProcessor.this);
			deviceAppRegistration.setDeviceInformation(deviceUniqueID, deviceEncryptedData);
			deviceAppRegistration.registerDevice();
			// The registration is added only after the request starts. If encryption or
			// registration throws, nothing is added and only a log line remains.
			deviceProcessors.add(deviceAppRegistration);
		} catch(Exception ee) {
			Log.e(TAG, "Exception while calling registering Device information to Apertain :: "+ee.getMessage(), ee);
		}
		
		apertainDB.close();
		// DeviceInfo is destroyed on every path, including the early return above.
		deviceInfo.destroy();
	}
	
	/**
	 * This method will serialize the application information, encrypt it and register it through
	 * DeviceAppRegistration. The result is reported back through the registration callbacks.
	 */
	public void registerApplication() {
		AppInfo appInfo = new AppInfo(context);
		ApertainDB apertainDB = new ApertainDB(context);
		// The count sent with the app data includes the current session, so 4 stored sessions are
		// reported as 5.
		appInfo.setNoOfSessions(apertainDB.getNoOfSessions() + 1);
		appInfo.setAppSignature(ApertainFactory.userAppSignature);
		String appUniqueID = appInfo.getAppUniqueID();
		String appSignature = appInfo.getAppSignature();
		String appData = appInfo.getData();
		
		// These are stored before the registered check, so updateAppRegistered has them even when
		// no request is made.
		this.appUniqueID = appUniqueID;
		this.appSignature = appSignature;
		
		if(apertainDB.isAppRegistered(appInfo)) {
			appInfo.destroy();
			apertainDB.close();
			return;
		}
		try {
			BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
			String appEncryptedData = bfishEncrypt.encrypt(appData, secretKeyForEncrypt);
			DeviceAppRegistration deviceAppRegistration = new DeviceAppRegistration(ApertainDeviceProcessor.this);
			deviceAppRegistration.setAppInformation(appUniqueID, appSignature, appEncryptedData);
			deviceAppRegistration.registerApplication();
			deviceProcessors.add(deviceAppRegistration);
		} catch(Exception ee) {
			Log.e(TAG, "Exception while calling registering Device App information to Apertain :: "+ee.getMessage(), ee);
		}
		
		apertainDB.close();
		appInfo.destroy();
	}

	@Override
	public void updateDeviceRegistered(String deviceUniqueID, int status) {
		ApertainDB apertainDB = new ApertainDB(context);
		apertainDB.updateDeviceRegistered(deviceUniqueID, status);
		apertainDB.close();
	}

	@Override
	public void updateAppRegistered(int status) {
		// Reads the device ID again and also saves it under the deviceUniqueID key, which
		// SessionUploader reads back.
		deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
		ApertainDB apertainDB = new ApertainDB(context);
		apertainDB.updateAppRegistered(deviceUniqueID, appUniqueID, appSignature, status);
		apertainDB.updateKeyValuePair("deviceUniqueID", deviceUniqueID);
		// Only a positive status sets the factory's registered flag. Zero or a negative status
		// leaves it unchanged.
		if(status > 0)
			ApertainFactory.setAppRegistered(true);
		apertainDB.close();
	}
	
	/**
	 * This method will destroy any objects created by this class. This method needs to called
	 * to clear any object references and free up space.
	 */
	public void destroy() {
		if(deviceProcessors != null) {
			for(DeviceAppRegistration deviceAppRegistration : deviceProcessors) {
				deviceAppRegistration.destroy();
				// Setting the loop variable to null does not change the list. The clear below
				// drops the references.
				deviceAppRegistration = null;
			}
			deviceProcessors.clear();
			// registerDevice and registerApplication both add to this list, so they must be called
			// before destroy.
			deviceProcessors = null;
		}
	}
	
	/**
	 * Builds the unencrypted JSON body for one feedback page from the current device ID, the
	 * stored app signature, and the offset and limit fields. Those fields must be set before each
	 * call.
	 */
	public String getFeedBackData(){
		JSONObject jsonObject = new JSONObject();
		try {
			deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
			jsonObject.put("deviceUniqueID", deviceUniqueID);
			jsonObject.put("userAppSignature", appSignature);
			jsonObject.put("offset", offset);
			jsonObject.put("limit", limit);
		} catch(Exception ee) {
			// A JSON error is logged, and the partly filled object is still returned as a string.
			Log.e(TAG, "Exception while creating jsonobject serialization of the feedback Info Object :: "+ee.getMessage(), ee);
		}
		
		return jsonObject.toString();
	}

	/**
	 * Page position and size read by getFeedBackData. checkFeedBacksCount sets both before each
	 * request.
	 */
	private int offset = 0;
	private int limit = 0;
	
	@Override
	public void checkFeedBacksCount(int feedBackCountFromJson) {
		
		ApertainDB apertainDb = new ApertainDB(context);
		// The local count is read over a short-lived connection that is closed before any request.
		int feedBackCountInDb = apertainDb.getFeedBacksCount();
		apertainDb.close();
		DeviceInfo deviceInfo = new DeviceInfo(context);
		AppInfo appInfo = new AppInfo(context);
		
		String deviceUniqueID = deviceInfo.getDeviceUniqueID();
		// The signature passed to ApertainMessageUtil comes from a new AppInfo, while the body
		// from getFeedBackData uses the appSignature field set in registerApplication.
		String appSignature = appInfo.getAppSignature();
		ApertainMessageUtil messageUtil = null;
		BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
		boolean firstRequestFinished = false;
		int requestingFeedbackLimit = 100;
		int requestSize = 0;
		
		// When the counts are equal, nothing is requested.
		if(feedBackCountFromJson != feedBackCountInDb){
			
			// Fetch the feedbacks in pages of requestingFeedbackLimit
			if(feedBackCountFromJson > requestingFeedbackLimit){
				// The page count is the total divided by 100, rounded up. For example, 250 gives 2
				// plus 1 for the remainder of 50, so 3 requests at offsets 0, 100 and 200.
				requestSize = feedBackCountFromJson / requestingFeedbackLimit;
				if(feedBackCountFromJson % requestingFeedbackLimit > 0)
					requestSize++;
				for(int i = 0; i < requestSize; i++){
					offset=i * requestingFeedbackLimit;
					limit= requestingFeedbackLimit;
					String feedbackData = getFeedBackData();
					
					try {
						String appEncryptedData = bfishEncrypt.encrypt(feedbackData, secretKeyForEncrypt);
						// The first page is sent with the flag false and every later page with
						// true.
						if(i > 0)
							firstRequestFinished = true;
						messageUtil = new ApertainMessageUtil(context, deviceUniqueID, appSignature, appEncryptedData, offset, limit, firstRequestFinished);
						messageUtil.listFeedbacks();
					} catch(Exception ee) {
						Log.e(TAG, "Exception while calling registering Device App information to Apertain :: "+ee.getMessage(), ee);
					}
				}
			}else{
				// Up to 100 feedbacks fit in one request at offset 0, sent with the flag false.
				offset=0;
				limit= requestingFeedbackLimit;
				String feedbackData = getFeedBackData();
				
				try {
					String appEncryptedData = bfishEncrypt.encrypt(feedbackData, secretKeyForEncrypt);
					messageUtil = new ApertainMessageUtil(context, deviceUniqueID, appSignature, appEncryptedData, offset, limit, firstRequestFinished);
					messageUtil.listFeedbacks();
				} catch(Exception ee) {
					Log.e(TAG, "Exception while calling registering Device App information to Apertain :: "+ee.getMessage(), ee);
				}
			}
			// Both info objects are released after the requests have been started.
			appInfo.destroy();
			deviceInfo.destroy();
		}
	}
}
