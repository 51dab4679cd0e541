/*
 * Holds identifiers and a JSON payload for one session, and triggers summary generation in the
 * database. generateSessionSummary opens ApertainDB with the stored Context, asks it to build the
 * summary for one session ID, then closes it. The other members only store and return values.
 */
package com.bradenor.apertain.analytics;

import android.content.Context;

import com.bradenor.apertain.db.ApertainDB;

import org.json.JSONObject;

public class SessionInfo {

	private JSONObject sessionData = null;
	private String appUniqueID = "";
	private String deviceUniqueID = "";
	private Context context = null;

	/* Constructor */
	public SessionInfo() {}
	
	/**
	 * generateSessionSummary passes this Context to ApertainDB. The no-argument constructor leaves
	 * it null.
	 */
	public SessionInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * This method will generate the Session Summary for the session which is ended.
	 * 
	 * @param sessionID Session ID of the current session which record has to be generated.
	 */
	public void generateSessionSummary(String sessionID) {
		// A new ApertainDB is opened for each call and closed right after, so no connection is
		// kept between calls.
		ApertainDB apertainDB = new ApertainDB(context);
		apertainDB.generateSessionValue(sessionID);
		apertainDB.close();
	}
	
	/**
	 * Placeholder for reading the summary of a session; currently does nothing.
	 * 
	 * @param SessionID Session ID of the session.
	 */
	public void getSessionSummary(String SessionID) {
		
	}
	
	/* Getters and Setters */
	public JSONObject getSessionData() {
		return sessionData;
	}

	public void setSessionData(JSONObject sessionData) {
		this.sessionData = sessionData;
	}

	public String getAppUniqueID() {
		return appUniqueID;
	}

	public void setAppUniqueID(String appUniqueID) {
		this.appUniqueID = appUniqueID;
	}

	public String getDeviceUniqueID() {
		return deviceUniqueID;
	}

	public void setDeviceUniqueID(String deviceUniqueID) {
		this.deviceUniqueID = deviceUniqueID;
	}
}
