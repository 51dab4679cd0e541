/*
 * Holds process-wide static state for the analytics library and hands out Apertain instances per
 * context. init must run first: it checks the caller's app ID against one derived from the app
 * label and package name, starts a session once, stores the ID and signature in ApertainDB,
 * schedules the daily upload service and, when online, fetches config and registers the device.
 * Until init succeeds, getApertainInstance returns null; after that it caches one instance per
 * context, keyed by the context's hash code, and destroyApertainInstance removes and destroys it.
 * The dialog setters pass styling through to ShowApertainUI for three dialog types.
 */
package com.bradenor.apertain;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.service.LocationTrackerService;
import com.bradenor.apertain.service.UploadService;
import com.bradenor.apertain.ui.ShowApertainUI;
import com.bradenor.apertain.util.ApertainUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Apertain Factory Class. Used to create the Apertain Object which in turn used for interacting with
 * Apertain API's.
 *
 */
public class ApertainFactory
{
    /**
     * The instance built by init and used for the config fetch and device registration; it is
     * separate from the per-context cache below.
     */
    private static Apertain _apertain = null;
    /**
     * Created on the first getApertainInstance call after init; keys are the decimal text of each
     * Context's hashCode().
     */
    private static Map<String, Apertain> _apertainObjects = null;
    private static String _userName = null;
    
    /**
     * Public and mutable: written by init and setAppSignature, read by getAppSignature; starts as
     * an empty string.
     */
    public static String userAppSignature = "";
    
    private static boolean _appRegistered = false;
    /**
     * Gates getApertainInstance; set true only once the ID check in init passes, and reset to
     * false when it fails.
     */
    private static boolean _appInitialized = false;
    /**
     * Makes startNewSession call Apertain.startSession at most once per process, even if init runs
     * again.
     */
    private static boolean _sessionStarted = false;
    
    private static final String TAG = "ApertainFactory";
    
    /**
     * Initialize the Apertain Application Info.
     * @param appUniqueID App Unique ID.
     */

    public static void init(Context context, String appUniqueID, String userAppSignature) throws Exception
    {
        int stringId = context.getApplicationInfo().labelRes;
        // A label given as text has no resource: its text is the name.
        String appName = stringId != 0 ? context.getString(stringId) : String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
        String packageName = context.getApplicationContext().getPackageName();
        // Built from the same two inputs on every call, so the given ID matches only when it was
        // made from this exact label and package; renaming the app or changing the package makes
        // init throw.
        String finalAppUniqueID = ApertainUtil.generateAppUniqueID(appName, packageName);
        ApertainFactory.userAppSignature =  userAppSignature;
        Log.d(TAG, "App Name :: " + appName + " :: Package Name :: " + packageName + " :: User App Signature :: " + ApertainFactory.userAppSignature);
        Log.d(TAG, "App Unique ID given :: " + appUniqueID);
        Log.d(TAG, "App Unique ID Generated :: " + finalAppUniqueID);
        // Case-insensitive compare, so IDs that differ only in letter case still match.
        if(appUniqueID.equalsIgnoreCase(finalAppUniqueID))
        {
            // The cast inside startNewSession means init throws ClassCastException when given an
            // application or service context rather than an Activity.
            startNewSession(context);
            //Set the app initialized to true.
            _appInitialized = true;
            _apertain = new Apertain(context);
            // Persists the given ID, which equals the generated one apart from case, together with
            // the signature, so both can be read back from the key-value store.
            updateValuesInDB(context, appUniqueID, userAppSignature);
            // Runs even when offline; only the config fetch and registration below depend on
            // connectivity.
            startAlarmManager(context);
            if(ApertainUtil.isOnline(context)) 
            {
                _apertain.getAppConfig();
                // The sample app's ID skips device registration.
                String sampleAppUniqueID = "4383443ded847871def9827294a09ab40973186b2052320c139cc2a4bfb539f7e6054805bf98881991a8a862e1119a9f720627e61449210e6b6eec1a1f93ba4f";
                if(appUniqueID.equals(sampleAppUniqueID)) 
                {
                    
                }
                else
                {
                    _apertain.registerDeviceAppInformation();
                }
            }
            else
            {
                Log.e(TAG, "Please Check your internet Connectivity");  
            }
            
        }
        else
        {
            // On a mismatch no session, DB write or alarm happens, because all of those sit in the
            // matched branch; userAppSignature has already been overwritten above, though.
            _appInitialized = false;
            throw new Exception("Given App ID dosen't match, please initialize with correct app ID");
        }
        
    }
    
    
    /**
     * Set the Debug Status.
     */
    public static void setDebugStatus(boolean debug)
    {
        ApertainUtil.debugStatus(debug);
    }
    
    /**
     * Opens its own ApertainDB and closes it after the two writes; the keys "appUniqueID" and
     * "userAppSignature" are the names any read-back must use.
     */
    private static void updateValuesInDB(Context context, String appUniqueID, String userAppSignature)
    {
        ApertainDB apertainDB = new ApertainDB(context);
        apertainDB.updateKeyValuePair("appUniqueID", appUniqueID);
        apertainDB.updateKeyValuePair("userAppSignature", userAppSignature);
        apertainDB.close();
    }
    
    /**
     * Forwards only for LOVE_DIALOG, THANK_YOU_DIALOG or FEEDBACK_DIALOG; any other dialogType is
     * ignored without error, and key is passed on unchanged.
     */
    public static void setTextResource(int dialogType, String key, int textResourceId)
    {
        Log.e(TAG,"Im here to setText :: " + dialogType + " :: " + key + " :: " + textResourceId);
        if(dialogType == ApertainUtil.LOVE_DIALOG) {
            ShowApertainUI.setTextResource(dialogType, key, textResourceId);                
        }
        else if(dialogType == ApertainUtil.THANK_YOU_DIALOG) {
            ShowApertainUI.setTextResource(dialogType, key, textResourceId);                
        }
        else if(dialogType == ApertainUtil.FEEDBACK_DIALOG) {
            ShowApertainUI.setTextResource(dialogType, key, textResourceId);
        }
    }
    
    /**
     * Same filtering as setTextResource; colorCode goes through unparsed, so its format is
     * checked, if at all, by ShowApertainUI.
     */
    public static void setBackgroundColor(int dialogType, String key, String colorCode)
    {
        if(dialogType == ApertainUtil.LOVE_DIALOG) {
            ShowApertainUI.setBackgroundColor(dialogType, key, colorCode);                
        }
        else if(dialogType == ApertainUtil.THANK_YOU_DIALOG) {
            ShowApertainUI.setBackgroundColor(dialogType, key, colorCode);                
        }
        else if(dialogType == ApertainUtil.FEEDBACK_DIALOG) {
            ShowApertainUI.setBackgroundColor(dialogType, key, colorCode);
        }
    }
    
    /**
     * Same three-type filter; the resource ID is not validated here.
     */
    public static void setBackgroundResource(int dialogType, String key, int resourceId)
    {
        if(dialogType == ApertainUtil.LOVE_DIALOG) {
            ShowApertainUI.setBackgroundResource(dialogType, key, resourceId);                
        }
        else if(dialogType == ApertainUtil.THANK_YOU_DIALOG) {
            ShowApertainUI.setBackgroundResource(dialogType, key, resourceId);                
        }
        else if(dialogType == ApertainUtil.FEEDBACK_DIALOG) {
            ShowApertainUI.setBackgroundResource(dialogType, key, resourceId);
        }
        
    }
    
    /**
     * width is forwarded to setDisplayWidth unchecked; its unit and range are decided there.
     */
    public static void setDialogWidth(int dialogType, double width) 
    {
        if(dialogType == ApertainUtil.LOVE_DIALOG) {
            ShowApertainUI.setDisplayWidth(dialogType, width);                
        }
        else if(dialogType == ApertainUtil.THANK_YOU_DIALOG) {
            ShowApertainUI.setDisplayWidth(dialogType, width);                
        }
        else if(dialogType == ApertainUtil.FEEDBACK_DIALOG) {
            ShowApertainUI.setDisplayWidth(dialogType, width);
        }
    }
    
    /**
     * Nothing in this class resets _sessionStarted, so the session starts only on the first
     * successful init.
     */
    private static void startNewSession(Context context)
    {
        if(!_sessionStarted)
        {
            Apertain.startSession((Activity)context);
            _sessionStarted = true;
        }
    }

    /**
     * Returns null before a successful init. Otherwise it looks up the context's key, creates a
     * new Apertain on a miss and stores it, so repeated calls with the same context return the
     * same object until destroyApertainInstance removes it.
     */
    public static Apertain getApertainInstance(Context context) throws ApertainException
    {
        Apertain toRet = null;
        if(_appInitialized)
        {
            if(_apertainObjects == null)
            {
                _apertainObjects = new HashMap<String, Apertain>();
            }
            
            toRet = findApertainObject(context);
            if(toRet == null)
            {
                toRet = new Apertain(context);
            }
            if(toRet != null)
            {
                String activityName = context.hashCode() + "";
                _apertainObjects.put(activityName, toRet);
            }
            
        }
        return toRet;   
    }
    
    /**
     * Expects _apertainObjects to be non-null; getApertainInstance creates the map before calling
     * this.
     */
    private static Apertain findApertainObject(Context context)
    {
        String activityName = context.hashCode() + "";
        Apertain toRet = _apertainObjects.get(activityName);
        return toRet;
    }
    
    public static void setUserName(String userName)
    {
        _userName = userName;
    }
    
    public static String getUserName()
    {
        return _userName;
    }
    
    public static void setAppSignature(String appSignature) {
        userAppSignature = appSignature;
    }
    
    public static String getAppSignature() {
        return userAppSignature;
    }
    
    public static void setAppRegistered(boolean isAppRegistered)
    {
        _appRegistered = isAppRegistered;
    }
    
    public static boolean isAppRegistered()
    {
        return _appRegistered;
    }
       
    /**
     * Starts UploadService at once, then asks for an existing PendingIntent with request code 0
     * and FLAG_NO_CREATE, which returns null when none exists, so the daily alarm is set up only
     * once.
     */
    private static void startAlarmManager(Context context) {
        Log.d(TAG, "Inside Start Alarm Manager");
        Intent uploaderService = new Intent(context, UploadService.class);
        context.startService(uploaderService);
        
        boolean alarmUp = (PendingIntent.getService(context, 0, 
            uploaderService, 
            PendingIntent.FLAG_NO_CREATE) != null);

        if(!alarmUp)
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, 
                uploaderService, 
                0);
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before it is widened to
            // long.
            long oneDayMSecTime = (1000 * 60 * 60 * 24);
            // ELAPSED_REALTIME does not wake the device; the first trigger is now, and the inexact
            // interval lets the system batch it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 
                SystemClock.elapsedRealtime(), oneDayMSecTime, pendingIntent);
        }
    }
    
    /**
     * Follows the startAlarmManager pattern for LocationTrackerService every five minutes, but
     * sets the alarm only when fine or coarse location permission is granted; the service itself
     * is started before the permission check.
     */
    private static void startLocationTracker(Context context) {
        Log.d(TAG, "Inside Start Location Tracker");
        Intent locationTrackerService = new Intent(context, LocationTrackerService.class);
        context.startService(locationTrackerService);
        boolean alarmUp = (PendingIntent.getService(context, 0, 
            locationTrackerService, 
            PendingIntent.FLAG_NO_CREATE) != null);

        if(alarmUp)
        {
            if(ApertainUtil.isDebug())
            {
                Log.d(TAG, "Location Tracker Service Scheduler is already Running");
            }
        }
        else
        {
            // Coarse permission is queried only when fine is missing, so the debug log shows
            // coarse as false whenever fine is granted.
            boolean fineLocationPermission = ApertainUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean coarseLocationPermission = false;
            boolean canRunTracker = false;
            if(!fineLocationPermission)
            {
                coarseLocationPermission = ApertainUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            else
                canRunTracker = fineLocationPermission;
            
            if(ApertainUtil.isDebug())
            {
                Log.d(TAG, "The fine location permission is available :: " + fineLocationPermission);
                Log.d(TAG, "The coarse location permission is available :: " + coarseLocationPermission + " :: " + !fineLocationPermission);
            }
            // canRunTracker ends true when either permission is granted.
            if(coarseLocationPermission)
                canRunTracker = coarseLocationPermission;
            
            if(canRunTracker)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, 
                    locationTrackerService, 
                    0);
                // 1000 * 60 * 5 = 300,000 ms.
                long fiveMinutesMSecTime = (1000 * 60 * 5);
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 
                    SystemClock.elapsedRealtime(), fiveMinutesMSecTime, pendingIntent);
                if(ApertainUtil.isDebug())
                {
                    Log.d(TAG, "Location Tracker Service Scheduler is freshly Started");
                }
            }
        }
    }
    
    public static String GetAPertainVersionName()
    {
        return "2.2.3";
    }
    
    public static String GetAPertainVersionCode()
    {
        return "2016062001";
    }
    
    /**
     * Reads the launching Activity's intent data URI, and referrer takes precedence over
     * utm_source: for "?referrer=a&utm_source=b" it stores referrer "a" and utmSource "". Both
     * keys are overwritten on every call that has data, even with empty strings, and nothing is
     * written when the intent has no data. A non-Activity context throws ClassCastException.
     */
    public static void getReferrerValues(Context context) {
        Activity act = (Activity)context;
        String referrer = "";
        String utmSource = "";
        Intent navigateIntent = act.getIntent();
        Uri intentData = navigateIntent.getData();
        SharedPreferences.Editor editor = null;
        if(intentData != null) {
            if(intentData.getQueryParameter("referrer") != null)
                referrer = intentData.getQueryParameter("referrer");
            else if(intentData.getQueryParameter("utm_source") != null)
                utmSource = intentData.getQueryParameter("utm_source");
            SharedPreferences sreferrer = PreferenceManager.getDefaultSharedPreferences(context);
            editor = sreferrer.edit();
            editor.putString("referrer", referrer);
            editor.putString("utmSource", utmSource);
            // commit() writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * Removes the cached instance before destroying it, so the map entry is gone even if destroy()
     * throws; any exception is logged, not rethrown.
     */
    public static void destroyApertainInstance(Context context)
    {
        try
        {
            String activityName = context.hashCode() + "";
            if(_apertainObjects != null)
            {
                Apertain apertain = _apertainObjects.get(activityName);
                if(apertain != null)
                {
                    _apertainObjects.remove(activityName);
                    apertain.destroy();
                    apertain = null;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception while destroying Apertain instance :: " + e.getMessage(), e);
        }
    }
    
}
