/*
 * Logs app session state and user events into ApertainDB. Session methods share one DB field
 * created on demand: startSession leaves it open, while pauseSession, resumeSession and
 * stopSession close it after writing, and they re-create it only when the field is null, which
 * close does not change. The event and reset methods open and close their own short-lived DB.
 */
package com.bradenor.apertain;

import android.app.Activity;
import android.content.Context;

import com.bradenor.apertain.db.ApertainDB;

public class ApertainSessionTracker 
{
    private ApertainDB apertainDB = null;
    private Context context;

    public ApertainSessionTracker(Activity activity)
    {
        context = activity;
        initialize();
    }

    private void initialize()
    {
        if(apertainDB == null) 
        {
            apertainDB = new ApertainDB(context);
        }
    }

    public void startSession() 
    {
        if(apertainDB == null) 
        {
           apertainDB = new ApertainDB(context);
        }
        // Session info is updated before the "start" time is recorded.
        apertainDB.updateAppSessionInfo();
        apertainDB.updateAppSessionTime("start");
    }

    public void logSignificantEvent(String eventAreaName)
    {
        // This local handle shadows the field and is closed here, leaving the session handle
        // untouched.
        ApertainDB apertainDB = new ApertainDB(context);
        apertainDB.updateSignificantEvent(eventAreaName);
        apertainDB.close();
    }

    public void logEvent(String eventName, String eventType)
    {
        ApertainDB apertainDB = new ApertainDB(context);
        int eventTypeNumber = 0;
        // Matching ignores case: "positiveXp" gives 1, "negativeXp" gives -1, and anything else,
        // such as "neutral", gives 0; a null eventType throws NullPointerException.
        if(eventType.equalsIgnoreCase("positiveXp"))
            eventTypeNumber = 1;
        else if(eventType.equalsIgnoreCase("negativeXp"))
            eventTypeNumber = -1;
        else
            eventTypeNumber = 0;
        apertainDB.logUserXp(eventName, eventTypeNumber);
        apertainDB.close();
    }

    public void resetValues()
    {
        ApertainDB apertainDB = new ApertainDB(context);
        // Resets the session counter and the "LevelCompleted" significant-event count; ApertainDB
        // decides what the true flag means.
        apertainDB.resetSessionCounter();
        apertainDB.resetSignificantEventCount("LevelCompleted", true);
        apertainDB.close();
    }
    
    public void pauseSession() {
        if(apertainDB == null) {
            apertainDB = new ApertainDB(context);
        }
        apertainDB.updateAppSessionTime("pause");
        apertainDB.close();
    }

    public void resumeSession() {
        if(apertainDB == null) {
            apertainDB = new ApertainDB(context);
        }
        apertainDB.updateAppSessionTime("resume");
        apertainDB.close();
    }

    public void stopSession() {
        if(apertainDB == null) {
            apertainDB = new ApertainDB(context);
        }
        apertainDB.updateAppSessionTime("stop");
        apertainDB.close();
    }
    
}
