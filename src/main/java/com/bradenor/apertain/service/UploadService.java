/*
 * A started-only service whose every start request launches one session upload and one
 * offline-rating upload, then asks to stop; binding is refused by returning null from onBind.
 */
package com.bradenor.apertain.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradenor.apertain.analytics.SessionUploader;
import com.bradenor.apertain.util.OfflineRatingUploader;

/**
 * Started by ApertainFactory.init and again by the daily alarm: sends the session summaries and the
 * offline ratings not yet uploaded, then stops itself. The uploaders run their requests on AsyncTasks
 * and get the replies through Handlers, so they are started here, on the main thread.
 */
public class UploadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new SessionUploader(this).uploadSessionData();
		new OfflineRatingUploader(this).uploadOfflineRateData();
		// stopSelf(startId) stops the service only if no newer start request has arrived, so an
		// alarm start that comes in meanwhile keeps it running for its own pass.
		stopSelf(startId);
		// START_NOT_STICKY means a killed service is not recreated until the next explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
