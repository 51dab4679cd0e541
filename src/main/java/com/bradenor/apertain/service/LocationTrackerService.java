/*
 * An Android service with no behaviour of its own; onBind returns null, so clients cannot bind to
 * it.
 */
package com.bradenor.apertain.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Named only by ApertainFactory.startLocationTracker, which nothing calls; it does no work.
 */
public class LocationTrackerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
