/*
 * Reacts to connectivity broadcasts by keeping a count of mobile-data connections in the default
 * shared preferences. At most once a day, after a Wi-Fi or mobile connection, it uploads pending
 * feedback through FeedbackUploader. In that same daily window it may request app configuration
 * through GetAppConfiguration. Wi-Fi always qualifies for the config request; mobile data
 * qualifies only once the count has reached 499.
 */
package com.bradenor.apertain.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.bradenor.apertain.ui.messages.FeedbackUploader;
import com.bradenor.apertain.util.json.GetAppConfiguration;

public class NetworkChangeReciver extends BroadcastReceiver {

	String TAG = "NetworkChangeReceiver";
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent  = null;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		String status = ApertainUtil.getConnectivityStatusString(context);

		if (ApertainUtil.isDebug()) {
			Toast.makeText(context, status, Toast.LENGTH_LONG).show();
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		int mobileDataEnabledCount = 1;
		
		// Defaults to 1 when nothing is stored; each mobile-data broadcast then adds one and
		// persists it.
		mobileDataEnabledCount= preferences.getInt("MobileDataEnabledCount", 1);
		
		if (status.equalsIgnoreCase(ApertainUtil.MOBILE_DATA_ENABLED)) {
			
			mobileDataEnabledCount++;
			
			editor.putInt("MobileDataEnabledCount", mobileDataEnabledCount);
			editor.commit();
		}
		
		// At 500 the stored count resets to 0, but the local variable stays 500, so this same
		// broadcast still passes the 499 check below.
		if ( mobileDataEnabledCount >= 500 ) {
			
			// reset it back to 0
			editor.putInt("MobileDataEnabledCount", 0);
			editor.commit();
		}
		
		long currentTime = System.currentTimeMillis();

		long lastPostedTime = preferences.getLong(ApertainUtil.LAST_FEEDBACK_POSTED_TIME, 0);

		// One day in milliseconds (24 * 60 * 60 * 1000).
		long oneDayTime = 86400000L;

		// Example: if the last post was 23 hours ago, nothing below runs, not even the config
		// request.
		if (currentTime > (lastPostedTime + oneDayTime)) {

			if (status.equalsIgnoreCase(ApertainUtil.WIFI_ENABLED) || status.equalsIgnoreCase(ApertainUtil.MOBILE_DATA_ENABLED)) {

				FeedbackUploader feedbackUploader = new FeedbackUploader(context);
				feedbackUploader.uploadFeedsbacksIfAny();

				// update the last posted time in store
				editor.putLong(ApertainUtil.LAST_FEEDBACK_POSTED_TIME, currentTime);
				// The timestamp advances only when an upload was attempted, so a broadcast without
				// a connection leaves the daily gate open.
				editor.commit();
			}
			
			// If the mobile data count reached 499 or more
			// or If wifi network is enabled
			// then fetch the app config data.
			if ( status.equalsIgnoreCase(ApertainUtil.WIFI_ENABLED)  || mobileDataEnabledCount >= 499 ) {
				
				// The constructor starts the request itself and applies its own one-day throttle.
				new GetAppConfiguration(context);
			}
			
		}
	}

}
