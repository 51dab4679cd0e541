/*
 * On each broadcast it shows a toast, splits the intent's "referrer" extra into a map of
 * URL-decoded keys and values, and logs that map and then the raw string; nothing is kept
 * afterwards.
 */
package com.bradenor.apertain.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.HashMap;

public class APertainInstallReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = "APertainInstallReferrerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "APertainInstallReferrerReceiver",
				Toast.LENGTH_LONG).show();
		HashMap<String, String> values = new HashMap<String, String>();
		// If decoding throws, the error is logged and the map keeps the pairs parsed before it.
		try {
			// get all the parameters from referrer
			if (intent.hasExtra("referrer")) {

				String referrer = intent.getStringExtra("referrer");

				for (String keyValue : referrer.split("&")) {
					// A pair without "=" gets an empty value. Text after a second "=" is dropped.
					String[] pair = keyValue.split("=");
					// A repeated key overwrites its earlier value.
					values.put(URLDecoder.decode(pair[0]),
							pair.length > 1 ? URLDecoder.decode(pair[1]) : "");
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while getting referrer value from URL", e);
		}

		Log.d(TAG, "Referrer Values :: " + values);

		// Stays empty without extras; getString gives null if the extras lack "referrer".
		String referrer = "";
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");
		}
		Log.d(TAG, "Referrer is :: " + referrer);

	}

}
