package com.bradenor.apertain.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.util.DigestUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * <code>AppInfo</code> collects all the information about the app and its state
 * 	 
 */
public class AppInfo {
	/**
	 * Time values are epoch-millisecond strings and appSize is a byte count. Anything that cannot
	 * be read stays an empty string, not null.
	 */
	private static final String TAG = "AppInfo";
	
	// App Information
	private String deviceUniqueID = "";
	private String appName = "";
	private String appPackageName = "";
	private String appUniqueID = "";
	private String appInstallTime = "";
	private String appLatestUpdateTime = "";
	private String appLastSessionStartTime = "";
	private String appLastCrashTime = "";
	private String appPublisherName = "";
	private String appVersionCode = "";
	private String appVersionName = "";
	private String appSize = "";
	private String appUserName = "";
	private String appNoOfSessions = "";
	private String appSignature = "";
	/**
	 * These two values are sent as apertainVersionName and apertainVersionCode in getData. They
	 * are fixed here, not read from the package.
	 */
	private String aperatinVersionName = "2.2.3";
	private String apertainVersionCode = "2016062001";
	private String referrerValue = "";
	private String campaignValue = "";
	private Context context = null;
	
	/**
	 * <code>AppInfo</code> class constructor
	 * 
	 * @param context Activity Context
	 */
	public AppInfo(Context context) {
		this.context = context;
		
		// Fetch values
		fetchValues();
		// Must run after fetchValues, because the ID is built from appPackageName and appName,
		// which are filled there.
		generateAppUniqueID();
	}
	
	/**
	 * <code>fetchValues</code> method to fetch all application information and store in attribute variables
	 */
	private void fetchValues() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Get the package information
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Exception while fetching package information :: "+e.getMessage(), e);
		}
		// Fetch all the required values from the package information
		if (Build.VERSION.SDK_INT < 9) {
			String appFile = packageInfo.applicationInfo.sourceDir;
			File appInstallFile = new File(appFile);
			if (appInstallFile.exists()) {
				appInstallTime = appInstallFile.lastModified()+"";
				appLatestUpdateTime = appInstallTime;
			}
		}
		else {
			appInstallTime = packageInfo.firstInstallTime+"";
			appLatestUpdateTime = packageInfo.lastUpdateTime+"";
		}
		appVersionCode = packageInfo.versionCode+"";
		appVersionName = packageInfo.versionName;
		appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		// appSize is the length in bytes of the APK at sourceDir, e.g. "2457600" for a 2.4 MB
		// file. It is left empty if the file is missing.
		String appFile = packageInfo.applicationInfo.sourceDir;
		File appInstallFile = new File(appFile);
		if (appInstallFile.exists()) {
			appSize = appInstallFile.length()+"";
		}
		appPackageName = context.getPackageName();
		deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
		appUserName = ApertainFactory.getUserName();
		appSignature = ApertainFactory.getAppSignature();
		// A null or empty user name from the factory falls back to the device account email, which
		// may itself be empty.
		if (appUserName == null || appUserName.length() <= 0) {
			appUserName = DroidDeviceUtil.getUserEMail(context);
		}
		// Read the shared preferences
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			referrerValue = preferences.getString("referrer", "");
			campaignValue = preferences.getString("utmSource", "");
		}
		catch (Exception e) {
			Log.e(TAG, "Exception while getting referrer values from preferences :: "+e.getMessage(), e);
		}
	}
	
	/**
	 * <code>generateAppUniqueID</code> method to generate unique id of the application that is passed
	 * to the server
	 */
	private void generateAppUniqueID() {
		// Reset first, so a thrown or null digest leaves an empty ID instead of an earlier one.
		appUniqueID = "";
		// For package "com.example.app" with label "Example" the input is
		// "com.example.app:Example". The same package and label give the same ID on every device.
		String generateAppUniqueID = appPackageName+":"+appName;
		DigestUtil dgUtil = new DigestUtil();
		try {
			appUniqueID = dgUtil.sha512Digest(generateAppUniqueID);
		}
		catch (Exception ee) {
			Log.e(TAG, "Exception while generating app unique id :: "+ee.getMessage(), ee);
		}
		if (appUniqueID == null) {
			appUniqueID = "";
		}
	}
	
	/**
	 * <code>setNoOfSessions</code> method to set the no of sessions for this application
	 * @param noOfSessions No Of Sessions of the application
	 */
	public void setNoOfSessions(int noOfSessions) {
		// Stays an empty string until this is called.
		appNoOfSessions = noOfSessions+"";
	}
	
	/**
	 * <code>getNoOfSessions</code> method to return the no of sessions
	 * @return No Of Sessions of the application
	 */
	public String getNoOfSessions() {
		return appNoOfSessions;
	}
	
	/**
	 * <code>getDeviceUniqueID</code> method to get the unique device id
	 * @return Value of Device Unique Id
	 */
	public String getDeviceUniqueID() {
		return deviceUniqueID;
	}
	
	/**
	 * <code>getAppName</code> method to get Application Name
	 * @return Application Name
	 */
	public String getAppName() {
		return appName;
	}
	
	/**
	 * <code>getAppPackageName</code> method to get Application Package Name
	 * @return Application Package Name
	 */
	public String getAppPackageName() {
		return appPackageName;
	}
	
	/**
	 * <code>getAppUniqueID</code> Method to get Application Unique ID
	 * @return Value of Application Unique Id
	 */
	public String getAppUniqueID() {
		return appUniqueID;
	}
	
	/**
	 * <code>getAppSignature</code> method to get application signature
	 * @return Application Signature
	 */
	public String getAppSignature() {
		return appSignature;
	}
	
	/**
	 * <code>setAppSignature</code> method to set application signature
	 * @param appSignature Value of Application signature
	 */
	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}
	
	/**
	 * <code>getReferrerValue</code> method to get referrer Value
	 * @return Value of the referrer
	 */
	public String getReferrerValue() {
		return referrerValue;
	}
	
	/**
	 * <code>setReferrerValue</code> method to set value of referrer
	 * @param referrerValue Value of the referrer
	 */
	public void setReferrerValue(String referrerValue) {
		this.referrerValue = referrerValue;
	}
	
	/**
	 * <code>getCampaignValue</code> method to get campaign Value
	 * @return Value of the campaign
	 */
	public String getCampaignValue() {
		return campaignValue;
	}
	
	/**
	 * <code>setCampaignValue</code> method to set value of campaign
	 * @param campaignValue Value of the campaign
	 */
	public void setCampaignValue(String campaignValue) {
		this.campaignValue = campaignValue;
	}
	
	/**
	 * <code>getAppInstallTime</code> method to get the value of application installation time
	 * @return Value of the application installation time
	 */
	public String getAppInstallTime() {
		return appInstallTime;
	}
	
	/**
	 * <code>getAppLatestUpdateTime</code> method to get the value of application latest update time
	 * @return Value of the application latest update time
	 */
	public String getAppLatestUpdateTime() {
		return appLatestUpdateTime;
	}
	
	/**
	 * <code>getAppLastSessionStartTime</code> method to get the value of application last session start time
	 * @return Value of the application last session start time
	 */
	public String getAppLastSessionStartTime() {
		return appLastSessionStartTime;
	}
	
	/**
	 * <code>getAppLastCrashTime</code> method to get the value of application last crash time
	 * @return Value of the application last crash time
	 */
	public String getAppLastCrashTime() {
		return appLastCrashTime;
	}
	
	/**
	 * <code>getAppPublisherName</code> method to get the value of application publisher name
	 * @return Value of the application publisher name
	 */
	public String getAppPublisherName() {
		return appPublisherName;
	}
	
	/**
	 * <code>getAppVersionCode</code> method to get the value of application version code
	 * @return Value of the application version code
	 */
	public String getAppVersionCode() {
		return appVersionCode;
	}
	
	/**
	 * <code>getAppSize</code> method to get application size
	 * @return Application Size
	 */
	public String getAppSize() {
		return appSize;
	}
	
	/**
	 * <code>getData</code> method to get the app info object as serialized string
	 * @return Serialized String of the AppInfo
	 */
	public String getData() {
		// Some keys differ from field names: appSignature is sent as userAppSignature. A null
		// value, such as a missing versionName, leaves its key out instead of writing null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceUniqueID", deviceUniqueID);
			jsonObject.put("appName", appName);
			jsonObject.put("appUserName", appUserName);
			jsonObject.put("appPackageName", appPackageName);
			jsonObject.put("appUniqueID", appUniqueID);
			jsonObject.put("appInstallTime", appInstallTime);
			jsonObject.put("appLatestUpdateTime", appLatestUpdateTime);
			jsonObject.put("appNoOfSessions", appNoOfSessions);
			jsonObject.put("appLastSessionStartTime", appLastSessionStartTime);
			jsonObject.put("appLastCrashTime", appLastCrashTime);
			jsonObject.put("appPublisherName", appPublisherName);
			jsonObject.put("appVersionCode", appVersionCode);
			jsonObject.put("appVersionName", appVersionName);
			jsonObject.put("appSize", appSize);
			jsonObject.put("userAppSignature", appSignature);
			jsonObject.put("apertainVersionCode", apertainVersionCode);
			jsonObject.put("apertainVersionName", aperatinVersionName);
			jsonObject.put("referrer", referrerValue);
			jsonObject.put("campaign", campaignValue);
		}
		catch (Exception ee) {
			Log.e(TAG, "Exception while creating jsonobject serialization of the App Info Object :: "+ee.getMessage(), ee);
		}
		// A failing put is logged, and the keys added before it are still returned.
		return jsonObject.toString();
	}
	
	/**
	 * <code>destroy</code> method to destroy all the variables in the class
	 */
	public void destroy() {
		// Only the context is released; the collected values stay readable.
		context = null;
	}
}
