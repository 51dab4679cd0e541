/*
 * Static helpers for an Android library. They look up device and app identity, hash those values
 * with SHA-1, measure the screen, format dates, check connectivity and decide when the love,
 * feedback and interstitial prompts may appear. Identity and size lookups cache their first result
 * in private static fields, so later calls skip the system query. Prompt decisions read counters
 * and configured thresholds through ApertainDB or the default SharedPreferences, and reset or
 * update them when a condition is met, so each call changes the state the next call sees. Service
 * URLs are mutable static strings that the change and refresh methods rebuild from the protocol,
 * host and port fields.
 */
package com.bradenor.apertain.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;

import com.bradenor.apertain.Apertain;
import com.bradenor.apertain.db.ApertainDB;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class ApertainUtil {
	public static final String apertainVersionName = "2.2.3";
	public static final String apertainVersionCode = "2016062001";
	/**
	 * Last diagonal computed by GetScreenInches; it starts at 0 and is overwritten on every call.
	 */
	private static double SCREEN_INCHES = 0;
	/**
	 * Width and height cached by GetDisplayWidth; GetDisplayHeight reads the height from here
	 * after calling it.
	 */
	private static int SCREEN_DISPLAY_WIDTH = 0;
	private static int SCREEN_DISPLAY_HEIGHT = 0;
	public static final String TAG = "ApertainUtil";
	
	public static String LOVE_APP = "Love the App";
	public static String RATE_APP = "Rate the App";
	public static String SEND_FEEDBACK = "Send Feedback";
	
	public static String POSITIVE_EXPERIENCE = "POSITIVE_EXPERIENCE";
	public static String NEGATIVE_EXPERIENCE = "NEGATIVE_EXPERIENCE";
	/**
	 * Preference keys read and written by canShowInterstitial.
	 */
	public static String LAST_INTERSTITIAL_SHOWN_TIME = "LastInterstitialShownTime";
	public static String INTERSTITIAL_SHOWN_COUNT = "InterstitialShownCount";
	public static String INTERSTITIAL_CHECKED_COUNT = "InterstitialCheckedCount";
	
	public static final String LEVEL_COMPLETED_EVENT = "LevelCompleted";

	//Default protocol to connect
	public static String PROTOCOL_TO_CONNECT = "https";
	
	public static String IP_TO_CONNECT = "www.feedback-host.example";
	public static String PORT_TO_CONNECT = "8080";
	public static String ADD_FEEDBACK_URL = "https://www.feedback-host.example/api/addFeedback.apt";
	public static String READ_RESPONSE_URL = "https://www.feedback-host.example/api/readResponse.apt";
	public static String GET_APP_CONFIG_URL = "https://www.feedback-host.example/api/getConfig.apt";
	public static String REGISTER_DEVICE_URL = "https://www.feedback-host.example/api/register-device.apt";
	public static String REGISTER_APP_URL = "https://www.feedback-host.example/api/register-app.apt";
	public static String SESSION_UPLOAD_URL = "https://www.feedback-host.example/api/upload-session.apt";
	public static String UPLOAD_LB_URL = "https://www.feedback-host.example/api/upload-lboard.apt";
	public static String VIEW_LB_URL = "https://www.feedback-host.example/api/view-lboard.apt";
	/**
	 * Store page of an app, pinged before Rate now opens the store; the package name is appended.
	 */
	public static String STORE_PAGE_URL = "https://play.google.com/store/apps/details?id=";

	public static String LIST_ALL_FEEDBACK_URL = "https://www.feedback-host.example/api/list-all-feedback.apt";
	private static String packageName = "";
	
	private static String GOOGLE_ACCOUNT_TYPE = "com.google";
	
	/**
	 * An empty value in any of these four caches means "not loaded yet", so the matching getter
	 * queries the system again on its next call.
	 */
	private static String PACKAGE_NAME = "";
	private static int VERSION_CODE = 0;
	private static String VERSION_NAME = "";
	private static String DEVICE_ID = "";
	private static String USER_EMAIL = "";
	/**
	 * Internal codes returned by getConnectivityStatus and mapped to text by
	 * getConnectivityStatusString.
	 */
	private static int TYPE_WIFI = 1;
	private static int TYPE_MOBILE = 2;
	private static int TYPE_NOT_CONNECTED = 0;
	public static String WIFI_ENABLED = "Wifi Enabled";
	public static String MOBILE_DATA_ENABLED = "Mobile Data Enabled";
	public static String NOT_CONNECTED = "Not Connected to Internet";

	public static String APP_CONFIGURATION = "getAppConfig";
	public static String LAST_FEEDBACK_POSTED_TIME = "lastFeedbckPostedTime";
	public static String LAST_APP_CONFIG_REQUESTED_TIME = "lastAppConfigRequestedTime";
	
	public static boolean isTestMode = false;
	
	public static final String APP_UNIQUE_ID = "appUniqueID";
	public static final String DEVICE_UNIQUE_ID = "deviceUniqueID";
	public static final String USER_APP_SIGNATURE = "userAppSignature";
	
	public static boolean IS_FULL_SCREEN_MODE = true;
	public static boolean IS_POPUP_MODE = false;
	
	/**
	 * Toggled by debugStatus; the prompt decisions log their counts only while it is true.
	 */
	private static boolean isDebugEnabled = false;
	
	public static final int LOVE_DIALOG = 1;
	public static final int THANK_YOU_DIALOG = 2;
	public static final int FEEDBACK_DIALOG = 3;
	public static final int SOCIAL_SHARE_DIALOG = 4;
	
	/**
	 * This function gets the diagonal size of the screen in inches.
	 * 
	 * @param display
	 *            The display to measure
	 * @return screen diagonal in inches.
	 */
	public static double GetScreenInches(Display display) {
		// The diagonal comes from each side's pixels divided by that axis's physical dpi, combined
		// by Pythagoras. For 1080 by 1920 pixels at 480 dpi on both axes that gives sqrt(2.25² +
		// 4²) ≈ 4.59 inches.
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		float densityDpi = dm.densityDpi;

		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

		SCREEN_INCHES = Math.sqrt(x + y);

		return SCREEN_INCHES;
	}

	/**
	 * This function gets the Width of the screen and also stores its Height.
	 * 
	 * @param display
	 *            The display to measure
	 * @return screen width in pixels.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int GetDisplayWidth(Display display) {
		try{
		// API 13 and above use getSize. Older devices use the deprecated getters. Both branches
		// fill width and height together.
		if (Build.VERSION.SDK_INT > 12) { // at least API 13
			Point size = new Point();
			display.getSize(size);
			SCREEN_DISPLAY_WIDTH = size.x;
			SCREEN_DISPLAY_HEIGHT = size.y;
		} else {
			SCREEN_DISPLAY_WIDTH = display.getWidth(); // deprecated
			SCREEN_DISPLAY_HEIGHT = display.getHeight();
		}
		}catch(Exception e){
			Log.e(TAG, 
					"Exception while getting display size :: " + e.getMessage(), 
					e);
		}
		return SCREEN_DISPLAY_WIDTH;
	}

	/**
	 * Checks whether the given url answers a HEAD request with HTTP 200.
	 * @param url
	 * @return
	 */
	public static boolean pingUrl(String url){
		boolean isUrlActive = false;
		HttpURLConnection connection = null;
		try{
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			// A HEAD request fetches only the status line and headers. Any code but 200, including
			// a redirect or 204, counts as inactive.
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			System.out.println(code);
			if(code == 200){
				isUrlActive = true;
			}else{
				isUrlActive = false;
			}
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return isUrlActive;
	}

	/**
	 * Renders the time part of the given calendar for a message.
	 * @param toBeRenderedCalendar
	 * @return
	 */
	public static String renderDateForMessage(Calendar toBeRenderedCalendar){
		Date toBeRenderedDate = toBeRenderedCalendar.getTime();
		String toRet = "";
		Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
		Date currentDate = currentCalendar.getTime();
		boolean includeDate = false;
		boolean includeMonth = false;
		boolean includeYear = false;
		boolean includeWeekDay = true;
		boolean includeToday = false;
		if(currentDate.after(toBeRenderedDate)){
			long difference = currentCalendar.getTimeInMillis() - toBeRenderedCalendar.getTimeInMillis();
			long dayDifference = 24 * 60 * 60 * 1000L;
			long weekDifference = 7 * 24 * 60 * 60 * 1000L;
			if(difference > dayDifference){
				includeDate = true;
				if(difference > weekDifference){
					includeWeekDay = false;
				}else if(currentDate.getDay() > toBeRenderedDate.getDay()){
					includeWeekDay = true;
					includeDate = false;
				}else{
					includeWeekDay = false;
				}
			}else{
				includeToday = true;
				includeWeekDay = false;
			}
			if(currentDate.getMonth() != toBeRenderedDate.getMonth()){
				includeMonth = true;
			}
			if(currentDate.getYear() != toBeRenderedDate.getYear()){
				includeYear = true;
			}
		}
		String dateFormating = "";
		if(includeYear){
			dateFormating = dateFormating.concat("yyyy, ");
		}
		if(includeMonth){
			dateFormating = dateFormating.concat("MM, ");
		}
		if(includeDate){
			dateFormating = dateFormating.concat("dd, ");
		}
		if(includeWeekDay){
			dateFormating = dateFormating.concat("E, ");
		}
		dateFormating = dateFormating.concat("hh:mm a");
		// The returned text uses the fixed pattern hh:mm a in the calendar's own time zone, so
		// 14:05 renders as 02:05 PM.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		dateFormat.setTimeZone(toBeRenderedCalendar.getTimeZone());
		toRet = toRet.concat(dateFormat.format(toBeRenderedDate));
		return toRet;
	}

	/**
	 * Returns "Today" for the current day, otherwise the date as "MMM dd, yyyy".
	 * @param toBeRenderedCalendar
	 * @return
	 */
	public static String getDate(Calendar toBeRenderedCalendar){
		Date toBeRenderedDate = toBeRenderedCalendar.getTime();
		String toRet = "";
		Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
		Date currentDate = currentCalendar.getTime();
		boolean includeToday = false;
		// The day, month and year comparison uses the deprecated Date getters, which work in the
		// default time zone, while the fallback text is formatted in the calendar's zone.
		int currentDateVal = currentDate.getDate();
		int toBeRenderedDateVal = toBeRenderedDate.getDate();
		if(currentDateVal == toBeRenderedDateVal
				&& currentDate.getMonth() == toBeRenderedDate.getMonth()
				&& currentDate.getYear() == toBeRenderedDate.getYear()){
			includeToday = true;
		}else{
			includeToday = false;
		}
		if(includeToday){
			toRet = "Today";
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			dateFormat.setTimeZone(toBeRenderedCalendar.getTimeZone());
			toRet = toRet.concat(dateFormat.format(toBeRenderedDate));
		}
		return toRet;
	}

	/**
	 * Reads the first line of /proc/meminfo (total memory).
	 * @return
	 */
	public static String getTotalRAM(){
		RandomAccessFile reader = null;
		String load = null;
		try{
			// Only the first line of the file is returned, which on Linux is the MemTotal entry.
			// If opening or reading fails the result is null.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
		}catch(IOException ex){
			Log.e(TAG, 
					"IOException while reading memory info :: " + ex.getMessage(), 
					ex);
		}finally{
			if(reader != null){
				try{
					reader.close();
				}catch(IOException e){
					Log.e(TAG, 
							"IOException while reading memory info :: " + e.getMessage(), 
							e);
				}
			}
		}
		return load;
	}

	/**
	 * This function gets the Height of the screen
	 * 
	 * @param display
	 *            The display to measure
	 * @return screen height in pixels.
	 */
	public static int GetDisplayHeight(Display display) {
		// Called for its side effect: it fills SCREEN_DISPLAY_HEIGHT alongside the width.
		GetDisplayWidth(display);
		return SCREEN_DISPLAY_HEIGHT;
	}

	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static String getAllAccountNames(Context context){
		
		//if is already loaded... this step will be only done for the first launch
		
		if(USER_EMAIL == null || USER_EMAIL.length() <= 0){

			AccountManager accountManager = AccountManager.get(context);
		    Account[] accounts = accountManager.getAccounts();
		    
		    String[] names = new String[accounts.length];
		    for(int i = 0; i < names.length ; i++){
		    	names[i] = accounts[i].name;
		    }
		    
		    if(accounts.length <= 0){
		    	Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			    accounts = accountManager.getAccounts();
			    names = new String[accounts.length];
			    for(int i = 0; i < names.length ; i++){
			    	String nameToCheck = names[i];
			    	if(nameToCheck != null && emailPattern.matcher(nameToCheck).matches()){
			    		names[i] = accounts[i].name;
			    	}
			    }
		    }
		    if(accounts.length <= 0){
		    	names = new String[1];
		    	names[0] = "user@anonymous.example";
		    }
		    
		    // The first account name found is used as the user's email.
		    USER_EMAIL = names[0];
		}
		    
		return USER_EMAIL;
	}
	public static String getEncryptedUserEmail(Context context){
		String toRet = "";
		String temp = getAllAccountNames(context);
		// Returns the 40-character SHA-1 hex of the account name or placeholder.
		toRet = encryptString(temp);
		return toRet;	
	}
	public static String GetVersionName(Context context){
		// A failed lookup leaves the cache empty, so the next call tries again.
		if(VERSION_NAME == null || VERSION_NAME.length() <= 0){
			try {
			    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			    VERSION_NAME = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			    Log.wtf(TAG, 
			    		"Exception while getting Version Name :: " + e.getMessage(), 
			    		e);
			}
		}
		return VERSION_NAME;
	}
	public static int GetAppVersionCode(Context context){
		// 0 doubles as "not loaded", so a failed lookup is retried on every call.
		if(VERSION_CODE == 0){
			try {
			    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			    VERSION_CODE = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, 
						"Exception while getting Version Code :: " + e.getMessage(), 
						e);
			}
		}
		return VERSION_CODE;
	}
	
	public static String GetPackageName(Context context){
		if(PACKAGE_NAME == null || PACKAGE_NAME.length() <= 0){
			try {
			    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			    PACKAGE_NAME = info.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				// On lookup failure the static packageName field is cached instead, so no retry
				// happens.
				PACKAGE_NAME = packageName;
				Log.w(TAG, 
						"Exception while getting Package Name :: " + e.getMessage(), 
						e);
			}
		}
		return PACKAGE_NAME;
	}
	
	public static String getEncrypetedPackageName(Context context){
		String toRet = "";
		String temp = GetPackageName(context);
		toRet = encryptString(temp);
		return toRet;
	}
	
	public static String GetAppName(Context context){
		String toRet = "";
		try{
			PackageManager packageManager = context.getPackageManager();
	        PackageInfo packageInfo = null;
	        try {
	            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	        	Log.e(TAG, 
						"Exception while fetching package information :: " + e.getMessage(), 
						e);
	        }
	        // If the lookup above failed, packageInfo is still null. The dereference then throws,
	        // the outer catch logs it and the method returns "".
	        toRet = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		}catch(Exception e){
			Log.e(TAG, 
		    		"Exception while getting App Name :: " + e.getMessage(), 
		    		e);
		}
		return toRet;
	}
	
	public static String getDeviceUniqueID(Context context){
		if(DEVICE_ID == null || DEVICE_ID.length() <= 0){
			String uniqueID = null;
				// When ANDROID_ID is missing, a random UUID is used. It is kept only in this
				// static field, so it is regenerated in each new process.
				uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(uniqueID == null || uniqueID.length() <= 0){
				uniqueID = UUID.randomUUID().toString();
			}
			DEVICE_ID = uniqueID;
		}
		return DEVICE_ID;
	}
	
	public static String getEncryptedDeviceUniqueID(Context context){
		String toRet = "";
		String temp = getDeviceUniqueID(context);
		toRet = encryptString(temp);
		return toRet;
	}
	
	public static String generateAppUniqueID(String appName, String packageName){
		String toRet = "";
		// A null package name becomes the text "null" instead of throwing. The
		// result is "" if the digest fails.
		String packageAndAppName = packageName + ":" + appName;
		DigestUtil dgUtil = new DigestUtil();
		try{
			toRet = dgUtil.sha512Digest(packageAndAppName);
		}catch(Exception ee){
			Log.e(TAG, 
					"Exception while generating app unique id :: " + ee.getMessage(), 
					ee);
		}
		return toRet;
	}
	
	/**
	 * Checks whether an interstitial can be shown now.
	 * @param context
	 * @return
	 */
	public static boolean canShowInterstitial(Context context){
		boolean toRet = false;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// This counter allows at most one interstitial per five checks. A stored 5 is reset here
		// to 0, and only a count of 0 may lead to a show. Every call stores the count plus one, so
		// the reset is saved as 1 after the call.
		int interstitialCheckedCount = preferences.getInt(ApertainUtil.INTERSTITIAL_CHECKED_COUNT, 0);
		if(interstitialCheckedCount >= 5){
			interstitialCheckedCount = 0;
		}
		int interstitialShownCount = preferences.getInt(ApertainUtil.INTERSTITIAL_SHOWN_COUNT, 0);
			long currentTime = System.currentTimeMillis();
			// Defaulting to the current time makes a never-shown interstitial compare equal, so
			// the two-minute window cannot block the first show.
			long lastInterstitialShownTime = preferences.getLong(ApertainUtil.LAST_INTERSTITIAL_SHOWN_TIME, currentTime);
			// Blocked when the last show was within 120000 ms or the check count is non-zero. For
			// example, count 0 with the last show one minute ago returns false and stores 1, so
			// the next four checks are blocked too.
			if((lastInterstitialShownTime != currentTime && (lastInterstitialShownTime + (60 * 2 * 1000)) >= currentTime) 
					|| interstitialCheckedCount != 0){//120000
				interstitialCheckedCount++;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(ApertainUtil.INTERSTITIAL_CHECKED_COUNT, interstitialCheckedCount);
				editor.commit();

				toRet = false;
			}else{
				// Showing records the show time and bumps both counters in one commit, so the next
				// call sees the new time.
				toRet = true;
				interstitialCheckedCount++;
				interstitialShownCount++;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(ApertainUtil.LAST_INTERSTITIAL_SHOWN_TIME, currentTime);
				editor.putInt(ApertainUtil.INTERSTITIAL_SHOWN_COUNT, interstitialShownCount);
				editor.putInt(ApertainUtil.INTERSTITIAL_CHECKED_COUNT, interstitialCheckedCount);
				editor.commit();
			}
		return toRet;
	}
	
	/**
	 * Gets Density DPI based value for given Size value.
	 * @param context
	 * @param pixelSize 
	 * @return
	 */
	public static int GetDensityDPIBasedValue(Context context, int pixelSize){
		int toRet = 0;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int densityDpi = (int)(metrics.density * 160f);
		// Converts pixels to density-independent units by dividing by the density scale and
		// truncating. 150 px at density 2.0 gives 75; 100 px at 1.5 gives 66.
		float dpiBasedSize = pixelSize / metrics.density;
		toRet = (int) dpiBasedSize;
		return toRet;
	}
	
	/**
	 * Check whether App has rated for the current Version code or Not.
	 * @param context
	 * @return
	 */
	public static boolean isAppRatedForCurrentVersion(Context context){
		boolean toRet = false; 
		int currentVersionCode = GetAppVersionCode(context);
		// The database handle is opened and closed within this one call.
		ApertainDB handler = new ApertainDB(context);
		toRet = handler.isAppRatingDone(currentVersionCode);
		handler.close();
		return toRet;
	}
	/**
	 * Get the User NickName(Firstname) from SharedPreferences.
	 * @param context
	 * @return
	 */
	public static String getCurrentUserNickName(Context context){
		String toRet = "";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing "Name" preference yields "", which toTitleCase returns as "".
		toRet = preferences.getString("Name", "");
		toRet = toTitleCase(toRet);
		return toRet;
	}
	
	/**
	 * Converts first letter of given String to Capital Letter. If there are multiple words seprated by Space then all the words are 
	 * Converted to TitleCase.
	 * @param givenString
	 * @return
	 */
	public static String toTitleCase(String givenString) {
		// A null argument throws at split. Splitting on single spaces means "john  doe" yields an
		// empty middle word, which is skipped, so the result is "John Doe".
		String[] arr = givenString.split(" ");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			// empty words come from an empty string or repeated spaces
			if (arr[i].length() == 0) {
				continue;
			}
			sb.append(Character.toUpperCase(arr[i].charAt(0)))
					.append(arr[i].substring(1)).append(" ");
		}          
		// trim drops the space appended after the last word.
		return sb.toString().trim();
	}

	/**
	 * The result is the SHA-1 of the UTF-8 bytes as 40 lowercase hex digits, or "" if the
	 * algorithm or encoding is unavailable. A null argument throws NullPointerException, which
	 * neither catch handles.
	 */
	public static String encryptString(String string){
		String sha1 = "";
		try{
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(string.getBytes("UTF-8"));
			sha1 =  byteToHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;		 
	}

	static String byteToHex(final byte[] hash){
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// Formatter treats a negative byte as its unsigned value for %x, so -1 becomes "ff"
			// and every byte yields exactly two digits.
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	public static boolean isValidEmail(CharSequence mailIdEntered) {
		if (mailIdEntered == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(mailIdEntered).matches();
		}
	}
	
	/**
	 * Generates Random Integer between Min and Max inclusive.
	 * @param aStart
	 * @param aEnd
	 * @return
	 */
	public static int getRandomInteger(int aStart, int aEnd) {
		Random random = new Random();
		int randomNumber = aStart;
		if (aStart < aEnd) {
			// get the range, casting to long to avoid overflow problems
			long range = (long) aEnd - (long) aStart + 1;
			// compute a fraction of the range, 0 <= frac < range
			long fraction = (long) (range * random.nextDouble());
			randomNumber = (int) (fraction + aStart);
		}
		// If aStart is not below aEnd, aStart is returned unchanged.
		return randomNumber;
	}
	
	/** Self Defined Function to check the Network Connectivity Status.*/
	public static boolean isOnline(Context context) {
		boolean toRet = false;
		ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		// Online only when an active network exists and reports itself both connected and
		// available.
		if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
			toRet = false;
		}else{
			toRet = true;
		}
		return toRet;
	}
	
	public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        String status = null;
        // getConnectivityStatus returns only the three codes, so one of the strings is always
        // chosen.
        if (conn == TYPE_WIFI) {
        	status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
        	status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
        	status = "Not connected to Internet";
        }
        return status;
    }

	private static int getConnectivityStatus(final Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (null != activeNetwork) {
			// Active networks of other types, such as Ethernet, fall through and are reported as
			// not connected.
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return TYPE_WIFI;
			}
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return TYPE_MOBILE;
			}
		}
		return TYPE_NOT_CONNECTED;
	}
	
	/**
	 * Returns the Debug Status. 
	 * @return
	 */
	public static boolean isDebug(){
		return isDebugEnabled;
	}
	public static void debugStatus(boolean flag){
		isDebugEnabled = flag;
		if(flag){
			// Only enabling is logged; disabling is silent.
			Log.i(TAG, "A(P)ertain Log Enabled");
		}
	}

	/**
	 * Gets Current Time in Milliseconds.
	 * @return
	 */
	public static long getCurrentTimeMillis(){
		Calendar currentTimeCalendar = Calendar.getInstance();
		long toRet = currentTimeCalendar.getTimeInMillis();
		return toRet;
	}
	
	public static void setTestMode(boolean status){
		isTestMode = status;
	}

	/**
	 * 
	 * This method decides whether to show the Apertain Feedback UI or Not
	 * @param context
	 * @return Returns the value whether to show the Apertain Feedback UI or Not true - Show Apertain Feedback UI, false - Don't Show
	 */
	public static boolean canShowApertainFeedbackUi(Context context, String eventName){
		boolean toRet = false;
		boolean forceReset = false;
		int negativeExpCount = 0;
		int feedbackConfigNegXpCount = 0;

		// The prompt's threshold comes from the app config stored in the database. A configured
		// value of 0 or 1 never passes the > 1 test, so it turns this prompt off.
		ApertainDB handler = new ApertainDB(context);
		negativeExpCount = handler.getNegativeExperienceCount(eventName);
		feedbackConfigNegXpCount = handler.getFeedbackConfigNegExpCount();

		if (isDebug()) {
			Log.d(TAG, "Negative Experience Count from App Config ::" + feedbackConfigNegXpCount);
			Log.d(TAG, "User Negative Experience Count ::" + negativeExpCount);
		}

		if ((feedbackConfigNegXpCount > 1) && (negativeExpCount >= feedbackConfigNegXpCount)) {
			// The event's negative count is reset when the prompt is granted, so it must build up
			// to the threshold again. The handle is closed on both branches.
			handler.resetNegativeExpCount(eventName, forceReset);
			toRet = true;
			handler.close();
		}else{
			toRet = false;
			handler.close();
		}
		return toRet;
	}
	

	/**
	 * 
	 * This Method decides whether to show the ApertainLoveUI or Not
	 * @param context
	 * @return Returns the value whether to show the Apertain Feedback UI or Not  0 - No need to render anything, 
	 * 				2 - Positive experience condition met, 3 - Number of sessions condition met, 
	 * 				4 - Number of days condition met, 5 - Conditions met as combined by the configured relations.
	 */
	
	public static int canShowApertainLoveUI(Context context, String eventName){
		int toRet = 0;
		boolean noOfSignificantEvent = false;
		boolean noOfSession = false;
		boolean noOfDays = false;
		boolean forceReset = false;

		int userConfigurationCount = 0;
		int positiveExpCount = 0;
		
		ApertainDB handler = new ApertainDB(context);
		positiveExpCount = handler.getPositiveExperienceCount(eventName);
		userConfigurationCount = handler.getAppConfigSignificantEventCount();
		if(isDebug()){
			Log.d(TAG, "User Positive Experience Count :: " + positiveExpCount
					+ " :: Positive Experience Count from App-Config :: " + userConfigurationCount);
		}
		// Each met condition resets the session counter and the event's positive count and records
		// the reset. The later checks read their counters after any earlier reset, so the order of
		// these blocks matters.
		if(userConfigurationCount > 1 && (positiveExpCount >= userConfigurationCount)){
			toRet = Apertain.POSITIVE_EXP_CONDITION_MET;
			handler.resetSessionCounter();
			handler.resetPositiveExpCount(eventName, forceReset);
			handler.updateResetInfo();
			noOfSignificantEvent = true;
		}
		if(isDebug()){
			Log.d(TAG, "The Positive Experience Condition Met :: " + noOfSignificantEvent );
		}
		

		int sessionCount = handler.getResetCounterSessionCount();
		int appConfigSessionCount = handler.getAppConfigSessionCount();
		if(isDebug()){
			Log.d(TAG, "Session Count from DB :: " + sessionCount + " :: "
					+ "Session Count from App-Config :: " + appConfigSessionCount);
		}
		if (appConfigSessionCount > 1 && (sessionCount >= appConfigSessionCount)) {
			toRet = Apertain.SESSIONS_CONDITION_MET;
			handler.resetSessionCounter();
			handler.resetPositiveExpCount(eventName, forceReset);
			handler.updateResetInfo();
			noOfSession = true;
		}
		if(isDebug()){
			Log.d(TAG, "The No Of Sessions Condition Met :: " + noOfSession);
		}
		

		long appInstallTime = handler.getAppResetTime();
		long currentSessionStartedTime = handler.getCurrentSessionStartedTime();
		long timeDiffInMillis = currentSessionStartedTime - appInstallTime;
		// One day is 86,400,000 ms, which still fits in an int before widening to long.
		long oneDayTime = (24 * 3600 * 1000);
		// Integer division counts whole days only. 3.5 days since the reset time gives 3, which
		// fails a configured 4.
		long diffInDays = timeDiffInMillis / oneDayTime ;

		int appConfigNoOfDays = handler.getAppConfigNoOfDays();
		if(isDebug()){
			Log.d(TAG, "The app Install Time :: " + appInstallTime);
			Log.d(TAG, " The Time diff between app installtime and the current Session started time  ::" + timeDiffInMillis);
			Log.e(TAG, "Time DiffInMillis :: " + timeDiffInMillis + " :: DiffInDays :: "
					+ diffInDays + " :: Days Diff from App-Config :: " + appConfigNoOfDays);
		}
		if(appConfigNoOfDays > 1 && (diffInDays >= appConfigNoOfDays)){
			toRet = Apertain.NO_OF_DAYS_CONDITIONS_MET;
			noOfDays = true;
			handler.resetSessionCounter();
			handler.resetPositiveExpCount(eventName, forceReset);
			handler.updateResetInfo();
		}
		if(isDebug()){
			Log.d(TAG, "The No of Days Condition Met :: " + noOfDays);	
		}

		// Both relation values must be read before the handle is closed below.
		int sessionRelation = handler.getSessionRelation();
		int sigEventRelation = handler.getSignificantEventRelation();

		handler.close();

		// Relations 0/0: any condition is enough. 1/0: days and sessions together, or positive
		// experiences. 0/1: days, or sessions and positive experiences together. 1/1: all three.
		// Any other pair keeps the last single-condition code.
		if (sessionRelation == 0 && sigEventRelation == 0) {

			if (noOfDays || noOfSession || noOfSignificantEvent) {
				toRet = Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET;
			}

		} else if (sessionRelation == 1 && sigEventRelation == 0) {

			if ((noOfDays && noOfSession) || noOfSignificantEvent) {
				toRet = Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET;

			}

		} else if (sessionRelation == 0 && sigEventRelation == 1) {

			if (noOfDays || (noOfSession && noOfSignificantEvent)) {
				toRet = Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET;

			}

		} else if (sessionRelation == 1 && sigEventRelation == 1) {
			if (noOfDays && noOfSession && noOfSignificantEvent) {
				toRet = Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET;
			}
		}
		return toRet;
	}

	public static String getDateString(Calendar calendar) {
		String toRet = "";

		int date = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		String dateStr = "";
		String monthStr = "";
		String yearStr = "";

		if (date < 10) {
			dateStr = "0" + date;
		} else {
			dateStr = String.valueOf(date);
		}

		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = String.valueOf(month);
		}

		yearStr = String.valueOf(year);

		String todayDateString = String.valueOf(calendar.get(Calendar.DATE))
				+ (calendar.get(Calendar.MONTH) + 1)
				+ calendar.get(Calendar.YEAR);

		// The result is yyyyMMdd with zero-padded month and day. The fifth day of the third month
		// yields the year followed by "0305".
		todayDateString = yearStr + monthStr + dateStr;

		toRet = todayDateString;

		return toRet;
	}

	public static long getDayInMilliSeconds(int numberOfDays) {
		long toRet = 0;

		// The 24L forces long arithmetic. In int, 30 days would overflow, because 2,592,000,000
		// exceeds the int maximum.
		toRet = numberOfDays * 24L * 60 * 60 * 1000;

		return toRet;

	}
	
	/**
	 * Change Ip Address to connect and reset the service Urls.
	 * @param context Application Context
	 * @param ipAddress New IP ADDRESS
	 */
	public static void ChangeIPAddress(Context context, String ipAddress){
		IP_TO_CONNECT = ipAddress;
		// Each URL is protocol, "://", host, ":", port, then the path. Only these five URLs are
		// rebuilt; the session, leaderboard and list URLs keep their current values.
		ADD_FEEDBACK_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/addFeedback.apt";
		READ_RESPONSE_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/readResponse.apt";
		GET_APP_CONFIG_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/getConfig.apt";
		REGISTER_DEVICE_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/register-device.apt";
		REGISTER_APP_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/register-app.apt";

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit();
	}
	/**
	 * Change Protocol and Port to be used to connect. eg. http, https.....
	 * @param context Application Context
	 * @param protocol New Protocol to be Used.
	 * @param port New Port to be Used.
	 */
	public static void ChangeProtocolAndPort(Context context, String protocol, String port){
		// The five service URLs are rebuilt with the current host, so call ChangeIPAddress first
		// if both change.
		PROTOCOL_TO_CONNECT = protocol;
		PORT_TO_CONNECT = port;
		
		ADD_FEEDBACK_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/addFeedback.apt";
		READ_RESPONSE_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/readResponse.apt";
		GET_APP_CONFIG_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/getConfig.apt";
		REGISTER_DEVICE_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/register-device.apt";
		REGISTER_APP_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/register-app.apt";

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit();
	}
	
	public static void refreshIpToConnect(Context context){
		PreferenceManager.getDefaultSharedPreferences(context);
		
		// Rebuilds the same five URLs from the current protocol, host and port fields.
		ADD_FEEDBACK_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/addFeedback.apt";
		READ_RESPONSE_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/readResponse.apt";
		GET_APP_CONFIG_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/getConfig.apt";
		REGISTER_DEVICE_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/register-device.apt";
		REGISTER_APP_URL = PROTOCOL_TO_CONNECT + "://" + IP_TO_CONNECT + ":" + PORT_TO_CONNECT + "/api/register-app.apt";

	}

	public static Drawable getAppIcon(Context context, String packageName){
		Drawable appIcon = null;
		try{
			// Returns null when the package is not installed or the lookup throws.
			appIcon = context.getPackageManager().getApplicationIcon(packageName);
		}catch(PackageManager.NameNotFoundException e){
			Log.e(TAG, 
					"Name not found Exception while getting App Icon :: " + e.getMessage(), 
					e);
		}catch(Exception ex){
			Log.e(TAG, 
					"Exception while getting App Icon :: " + ex.getMessage(), 
					ex);
		}
		return appIcon;
	}
	
	public static void goToUrl ( String url , Context context) 
	{
	    Uri uriUrl = Uri.parse( url );
	    Intent launchBrowser = new Intent( Intent.ACTION_VIEW, uriUrl );
	    // If no activity can handle the URI, startActivity throws ActivityNotFoundException to the
	    // caller.
	    context.startActivity( launchBrowser ); 
	} 

	public static boolean checkPermission(Context context, String permission){
		boolean toRet = false;
		
		PackageManager pm = context.getPackageManager();
		// Checks whether this app's own package holds the permission.
		int hasPerm = pm.checkPermission( permission, context.getPackageName());
		if (hasPerm != PackageManager.PERMISSION_GRANTED) {
		  toRet = false;
		} else {
		  toRet = true;
		}

		return toRet;
	}
}
