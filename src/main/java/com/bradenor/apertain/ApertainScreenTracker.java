/*
 * Records screen lifecycle events into ApertainDB, each timestamped and labeled "start", "pause",
 * "resume" or "stop". The constructor opens the DB and fixes one screen name, either the
 * activity's simple class name or a given name, which screenStart, screenPause, screenResume and
 * screenStop use. The methods ending in "Manually" take their own name instead. Every call
 * registers the name before logging its event, and destroyScreenTracker closes the DB handle.
 */
package com.bradenor.apertain;

import android.app.Activity;
import android.content.Context;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.util.ApertainUtil;

public class ApertainScreenTracker 
{
    private Context context = null;
    private String className = "";
    private ApertainDB apertainDB = null;
    
    /**
     * getSimpleName drops the package, so activities with the same simple name in different
     * packages log under one name.
     */
    public ApertainScreenTracker(Activity activity)
    {
        initialize(activity);
        className = activity.getClass().getSimpleName();
    }
    
    public ApertainScreenTracker(Activity activity, String screenName)
    {
        initialize(activity);
        className = screenName;
    }
        
    private void initialize(Activity context)
    {
        this.context = context;
        apertainDB = new ApertainDB(this.context);
    }
    
    
    public void screenStart()
    {
        // The timestamp is taken before the name is registered, so it marks when the call began.
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(className);
        apertainDB.trackScreenActivities(className, "start", currentTime);
    }
    
    
    public void screenPause()
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(className);
        apertainDB.trackScreenActivities(className, "pause", currentTime);
    }
    
    public void screenResume()
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(className);
        apertainDB.trackScreenActivities(className, "resume", currentTime);
    }
    
    
    public void screenStop()
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(className);
        apertainDB.trackScreenActivities(className, "stop", currentTime);
    }
    
    /**
     * Logs "start" and "resume" with one timestamp, so a single call covers both lifecycle steps.
     */
    public void startScreenTrackingManually(String screenName)
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(screenName);
        apertainDB.trackScreenActivities(screenName, "start", currentTime);
        apertainDB.trackScreenActivities(screenName, "resume", currentTime);
    }
    
    public void pauseScreenTrackingManually(String screenName)
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(screenName);
        apertainDB.trackScreenActivities(screenName, "pause", currentTime);
    }
    
    public void resumeScreenTrackingManually(String screenName)
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(screenName);
        apertainDB.trackScreenActivities(screenName, "resume", currentTime);
    }
    
    /**
     * Logs "pause" and then "stop" at one timestamp, so a manual stop needs no separate pause
     * call.
     */
    public void stopScreenTrackingManually(String screenName)
    {
        long currentTime = ApertainUtil.getCurrentTimeMillis();
        apertainDB.registerScreenName(screenName);
        apertainDB.trackScreenActivities(screenName, "pause", currentTime);
        apertainDB.trackScreenActivities(screenName, "stop", currentTime);
    }
    
    public void destroyScreenTracker()
    {
        this.apertainDB.close();
    }
}
