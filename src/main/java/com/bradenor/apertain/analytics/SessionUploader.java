/*
 * Uploads pending session summaries and marks the ones the server acknowledges as uploaded.
 * uploadSessionData reads the pending summaries and the app and device IDs from ApertainDB. It
 * encrypts the summary JSON with BlowfishEncryption and hands a parameter map to JSONAsyncFetcher,
 * together with an UploaderHandler that wraps this object. When the handler calls
 * uploaderResponse, that method reads the fetcher's response and, on errorCode 0, stamps each
 * returned session ID with status 1 and the current time. The jsonFetcher field links the two
 * halves, so uploaderResponse relies on uploadSessionData having started a fetch.
 */
package com.bradenor.apertain.analytics;

import android.content.Context;
import android.util.Log;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.BlowfishEncryption;
import com.bradenor.apertain.util.json.JSONAsyncFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionUploader implements UploaderCallback {

	private String appUniqueID = "";
	private String deviceUniqueID = "";
	/**
	 * Holds the last summary batch read from the database. It is stored as a field but only used
	 * inside uploadSessionData.
	 */
	private JSONObject jsonObject = null;
	private static final String TAG = "SessionUploader";
	private static final String secretKeyForEncrypt = "SECRET_KEY_PLACEHOLDER";
	private Context context = null;
	/**
	 * uploadSessionData sets this, and uploaderResponse reads the response from it when the
	 * handler fires.
	 */
	private JSONAsyncFetcher jsonFetcher = null;
	
	public SessionUploader(Context context) {
		this.context = context;
	}
	
	/**
	 * This method will upload the recorded session summaries to the server for analytics.
	 */
	public void uploadSessionData() {
		// With no connection nothing is read or sent, so the pending summaries stay in the
		// database for a later call.
		if(!ApertainUtil.isOnline(context)) {
			return;
		}
		ApertainDB apertainDB = new ApertainDB(context);
		jsonObject = apertainDB.getSessionSummaryToBeUploaded();
		int numberOfSessionsToBeUpload = 0;
		try {
			if(jsonObject != null) {
				// If sessionCount is missing or not a number, the error is logged and the count
				// stays 0, which ends the upload below.
				numberOfSessionsToBeUpload = jsonObject.getInt("sessionCount");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while gettting number of session :: "+e.getMessage(), e);
		}
		// With zero pending sessions the database is closed and nothing is sent.
		if(numberOfSessionsToBeUpload == 0) {
			apertainDB.close();
			return;
		}
		
		// Both IDs are read before close because they come from the same open database.
		appUniqueID = apertainDB.getValueFromDB("appUniqueID");
		deviceUniqueID = apertainDB.getValueFromDB("deviceUniqueID");
		apertainDB.close();
		String sessionData = jsonObject.toString();
		
		try {
			BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
			String sessionEncryptedData = bfishEncrypt.encrypt(sessionData, secretKeyForEncrypt);
			
			Map<String, String> params = new HashMap<String, String>();
			// The target URL travels inside the parameter map, next to the encrypted payload and
			// the two unencrypted IDs.
			params.put("requestURL", ApertainUtil.SESSION_UPLOAD_URL);
			params.put("appUniqueID", appUniqueID);
			params.put("deviceUniqueID", deviceUniqueID);
			params.put("sessionData", sessionEncryptedData);
			
			// The handler is given this object so it can call uploaderResponse on it when the
			// fetch completes.
			UploaderHandler handler = new UploaderHandler(SessionUploader.this);
		
			jsonFetcher = new JSONAsyncFetcher(handler);
			jsonFetcher.execute(params);
		} catch(Exception e) {
			Log.e(TAG, "Exception while uploading session data :: "+e.getMessage(), e);
		}
	}

	@Override
	public void uploaderResponse() {
		// A null response returns without touching the database, so those sessions stay pending
		// for the next upload.
		JSONObject jsonObject = jsonFetcher.getResponse();
		if(jsonObject == null) {
			return;
		}
		try {
			int errorCode = jsonObject.getInt("errorCode");
			// The value is not used, but a missing errorMessage key throws JSONException and skips
			// all status updates.
			jsonObject.getString("errorMessage");
			if(errorCode == 0) {
				ApertainDB apertainDB = new ApertainDB(context);
				// The time is taken once, so every session marked from this response gets the same
				// uploaded time.
				long currentTime = ApertainUtil.getCurrentTimeMillis();
				JSONArray sessionObjectsArray = jsonObject.getJSONArray("updatedSessionIDs");
				if(sessionObjectsArray != null) {
					for(int i = 0; i < sessionObjectsArray.length(); i++) {
						String sessionID = sessionObjectsArray.getString(i);
						// Each listed ID is marked with status 1. For example, a response listing
						// two IDs gives two updates that share currentTime.
						apertainDB.updateSessionUploadedStatus(sessionID, 1, currentTime);
					}
				}
				apertainDB.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Exception while parsing JSON Object :: "+e.getMessage(), e);
		}
	}
}
