/*
 * Turns the device's most recent cached position into a LocationInfo address. It needs either
 * location permission and reads only the last known fix of each enabled provider, so it never
 * waits for a new fix. The chosen fix goes through Geocoder for a single address, and any failure
 * yields null.
 */
package com.bradenor.apertain.util.location;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.bradenor.apertain.util.ApertainUtil;

import java.util.List;
import java.util.Locale;

/**
 * Reads where the device was last seen, for the high scores saved by LeaderboardUI.
 */
public class ApertainLocationChecker {

	private static final String TAG = "ApertainLocationChecker";
	private Activity activity = null;

	public ApertainLocationChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The last known location of any enabled provider, turned by the Geocoder into an address.
	 * Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
	 * @return the address of the newest last known location; null without permission, location,
	 * address, or on failure.
	 */
	public LocationInfo getLocationInfo() {
		LocationInfo toRet = null;
		// The method goes on when either permission is granted and returns null only when both are
		// missing.
		if (!ApertainUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				&& !ApertainUtil.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return toRet;
		}
		try {
			LocationManager locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
			Location lastLocation = null;
			// getProviders(true) lists only enabled providers. The fix with the larger getTime
			// value wins, for example a fix from 10 seconds ago over one from 5 minutes ago,
			// whichever provider gave it.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
			}
			if (lastLocation != null) {
				Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
				// Only one result is asked for. Geocoder may throw an IOException when it has no
				// network or backend, and that exception is caught below.
				List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					// Any of these Address parts can be null, and they are passed on as they are.
					toRet = new LocationInfo(address.getSubLocality(), address.getLocality(),
							address.getAdminArea(), address.getCountryName(), address.getPostalCode());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while getting location info :: " + e.getMessage(), e);
		}
		return toRet;
	}
}
