/*
 * Fetches the app's remote configuration at most once a day and stores it in ApertainDB. The
 * constructor does the throttling: after more than a day since the stored request time, and only
 * when online, it starts RunAsyncTask. It records the request time immediately, so a failed fetch
 * is not retried until the next day. The task posts userAppSignature to the config URL, copies
 * fixed string fields from the "config" object into a map, and hands that map to both
 * configuration inserts. processingAsyncRequest is set on start and cleared in onPostExecute, and
 * destroy polls it to wait briefly before cancelling.
 */
package com.bradenor.apertain.util.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.util.ApertainUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppConfiguration {

    private Context context;
    private static final String TAG = "GetAppConfiguration";

    private class RunAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {

            // The URL comes from ApertainUtil, not from the task arguments.
            String getAppConfigURL = ApertainUtil.GET_APP_CONFIG_URL;

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("userAppSignature", ApertainFactory.userAppSignature);

            // If this returns null, getJSONObject throws a NullPointerException that the generic
            // catch logs, and the null check below skips storing.
            JSONObject jsonParentObject = JSONUtil.getJSONFromURL(getAppConfigURL, requestParams);
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonParentObject.getJSONObject("config");
            } catch (JSONException e1) {
                Log.e(TAG, "JSONException while getting json object :: " + e1.getMessage(), e1);
            } catch (Exception e) {
                Log.e(TAG, "Exception while parsing json object :: " + e.getMessage(), e);
            }

            Map<String, String> configValues = new HashMap<String, String>();

            // Every field starts as an empty string.
            String apertainPlanName = "", apertainVersionCode = "", apertainVersionName = "",
                    appName = "", appPackageName = "", appPublisherName = "", appVersionCode = "",
                    appVersionName = "", noOfDays = "", noOfSessions = "", noOfSignificantEvents = "",
                    sessionRelation = "", significantEventRelation = "", ratingFlowEnabled = "",
                    supportChatterEnabled = "", showApertainAds = "", showApertainCredits = "",
                    userPlanStatus = "", positiveExpCounts = "", negativeExpCounts = "";

            // This guards only the parent; a parent without "config" leaves jsonObject null, and
            // the first getString throws into the catch below.
            if (jsonParentObject != null) {

                try {
                    // getString throws on any missing key, so one absent field aborts the whole
                    // block and nothing is written to the database.
                    apertainPlanName = jsonObject.getString("apertainPlanName");
                    apertainVersionCode = jsonObject.getString("apertainVersionCode");
                    apertainVersionName = jsonObject.getString("apertainVersionName");
                    appName = jsonObject.getString("appName");
                    appPackageName = jsonObject.getString("appPackageName");
                    appPublisherName = jsonObject.getString("appPublisherName");
                    appVersionCode = jsonObject.getString("appVersionCode");
                    appVersionName = jsonObject.getString("appVersionName");
                    noOfDays = jsonObject.getString("noOfDays");
                    noOfSessions = jsonObject.getString("noOfSessions");
                    noOfSignificantEvents = jsonObject.getString("noOfSignificantEvents");
                    sessionRelation = jsonObject.getString("sessionRelation");
                    // The JSON key is "significantEventsRelation" (plural), and it is stored under
                    // that same key.
                    significantEventRelation = jsonObject.getString("significantEventsRelation");
                    ratingFlowEnabled = jsonObject.getString("ratingFlowEnabled");
                    supportChatterEnabled = jsonObject.getString("supportChatterEnabled");
                    showApertainAds = jsonObject.getString("showApertainAds");
                    showApertainCredits = jsonObject.getString("showApertainCredits");
                    userPlanStatus = jsonObject.getString("userPlanStatus");
                    // The JSON key "noOfNegativeXp" is stored as "negativeExpCounts";
                    // positiveExpCounts is never filled or stored.
                    negativeExpCounts = jsonObject.getString("noOfNegativeXp");

                    Log.d(TAG, "A(P)ertain is Debug Enabled :: " + ApertainUtil.isDebug());
                    configValues.put("apertainPlanName", apertainPlanName);
                    configValues.put("apertainVersionCode", apertainVersionCode);
                    configValues.put("apertainVersionName", apertainVersionName);
                    configValues.put("appName", appName);
                    configValues.put("appPackageName", appPackageName);
                    configValues.put("appPublisherName", appPublisherName);
                    configValues.put("appVersionCode", appVersionCode);
                    configValues.put("appVersionName", appVersionName);
                    configValues.put("noOfDays", noOfDays);
                    configValues.put("noOfSessions", noOfSessions);
                    configValues.put("noOfSignificantEvents", noOfSignificantEvents);
                    configValues.put("sessionRelation", sessionRelation);
                    configValues.put("significantEventsRelation", significantEventRelation);
                    configValues.put("ratingFlowEnabled", ratingFlowEnabled);
                    configValues.put("supportChatterEnabled", supportChatterEnabled);
                    configValues.put("showApertainAds", showApertainAds);
                    configValues.put("showApertainCredits", showApertainCredits);
                    configValues.put("userPlanStatus", userPlanStatus);
                    configValues.put("negativeExpCounts", negativeExpCounts);

                    // Both inserts receive the same map, and the database is closed afterwards.
                    ApertainDB apertainDB = new ApertainDB(context);
                    apertainDB.insertLatestAppConfiguration(configValues);
                    apertainDB.insertFeedbackConfiguration(configValues);
                    apertainDB.close();

                } catch (JSONException e) {
                    Log.e(TAG, "Exception while fetching version code from JSONObject :: "
                            + e.getMessage(), e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception while fetching version code from JSONObject :: "
                            + e.getMessage(), e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {

            // Runs on the main thread after a normal finish and ends destroy's wait; after
            // cancel(true) AsyncTask calls onCancelled instead, so the flag stays true.
            processingAsyncRequest = false;

        }
    }

    /**
     * Handle to the started task; stays null when the constructor skipped the request.
     */
    private AsyncTask getAppConfigAsyncRequest = null;
    /**
     * True only between starting the task and onPostExecute.
     */
    private boolean processingAsyncRequest = false;

    public GetAppConfiguration(Context context) {
        this.context = context;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // 86,400,000 ms, which fits in int arithmetic before widening to long.
        long oneDayTime = 1 * 24 * 60 * 60 * 1000;

        long currentTime = System.currentTimeMillis();
        long lastCheckedTime = preferences.getLong(ApertainUtil.LAST_APP_CONFIG_REQUESTED_TIME, 0);

        // Example: a last request 25 hours ago passes, while one 23 hours ago skips the fetch
        // entirely.
        if (currentTime > (lastCheckedTime + oneDayTime)) {
            if (ApertainUtil.isOnline(context)) {

                processingAsyncRequest = true;

                getAppConfigAsyncRequest = new RunAsyncTask().execute();

                // Committed right after the task starts, whatever the fetch later returns.
                editor.putLong(ApertainUtil.LAST_APP_CONFIG_REQUESTED_TIME, currentTime);
                editor.commit();
            }

        }
    }

    /**
     * Returns at once if no request is running; otherwise it polls every 10 ms and, after more
     * than 100 polls (about one second), cancels the task once and stops waiting.
     */
    public void destroy() {

        boolean cancelled = false;

        int sleepCount = 0;

        while (processingAsyncRequest) {

            sleepCount++;
            try {
                Thread.sleep(10);
            } catch (Exception ee) {
                Log.e(TAG, "Exception at thread sleep :: " + ee.getMessage(), ee);
            }

            // Thread sleep count 10ms * 100 = about one second of waiting,
            // after which the task is cancelled and control is returned.
            if (sleepCount > 100) {
                if (getAppConfigAsyncRequest != null && !cancelled) {
                    // true lets cancel interrupt the worker thread while it is running.
                    getAppConfigAsyncRequest.cancel(true);
                    cancelled = true;
                }

                break;
            }

        }

    }
}
