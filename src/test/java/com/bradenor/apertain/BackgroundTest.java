/*
 * Runs the background paths under Robolectric against TestServer's BackendStub. These are the
 * UploadService start and its daily alarm, uploads after a connectivity broadcast, and the
 * referrer handling. Helpers read ApertainDB directly to see what is still pending, and they read
 * server.records to see what arrived. Asynchronous work is waited for with TestServer.await or
 * with drain, which flushes the AsyncTask queue and the main looper. Each test that starts the
 * server assigns the field, and tearDown stops the server after every test.
 */
package com.bradenor.apertain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.service.UploadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

/**
 * The jobs that run without a screen: the upload service and its daily alarm, the network change
 * receiver and the install referrer, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * This field is set by each test that calls TestServer.start. It stays null in the test that
	 * makes no request.
	 */
	private BackendStub server;

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** Inits as a host app does; registration (which stores the device ID the uploads carry) done. */
	private Activity initApp(Intent launch) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		// Static across tests: an earlier test's registration would skip this one's.
		ApertainFactory.setAppRegistered(false);
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		// Tests would race the registration request without this wait, since later uploads need
		// the stored deviceUniqueID.
		TestServer.await(() -> value(activity, "deviceUniqueID").length() > 0);
		return activity;
	}

	private static String value(Context context, String key) {
		ApertainDB db = new ApertainDB(context);
		String toRet = db.getValueFromDB(key);
		db.close();
		return toRet;
	}

	/**
	 * The flag picks the source: true reads the sessions waiting to be uploaded, false reads the
	 * offline ratings.
	 */
	private static JSONObject pending(Context context, boolean sessions) {
		ApertainDB db = new ApertainDB(context);
		JSONObject toRet = sessions ? db.getSessionSummaryToBeUploaded() : db.getOfflineRatingDataToBeUploaded();
		db.close();
		return toRet;
	}

	private static int pendingCount(Context context, boolean sessions) {
		// optInt gives -1 when the count key is missing, so a malformed result never satisfies a
		// wait for 0.
		return pending(context, sessions).optInt(sessions ? "sessionCount" : "offlineRatingCount", -1);
	}

	/** Waits until every request already handed to AsyncTask has reached the stand-in. */
	private static void drain() {
		// SERIAL_EXECUTOR runs tasks one after another, so this marker runs only once every task
		// queued before it has finished. Idling the main looper then delivers the results those
		// tasks posted back.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestServer.await(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts UploadService as the system does; it must stop itself. */
	private static void runUploadService() {
		// startCommand(0, 1) passes no flags and start id 1. The assertion requires the service to
		// call stopSelf itself within the start.
		UploadService service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private List<String> sent(String kind, String field) {
		List<String> toRet = new ArrayList<String>();
		// Each field is turned into a string, so a missing field shows up as "null" instead of
		// failing.
		for (Map<String, Object> record : server.records(kind)) {
			toRet.add(String.valueOf(record.get(field)));
		}
		return toRet;
	}

	/** An ended session and a stored rating: a session ends as Apertain.stop ends it. */
	private static List<String> endSessionAndRateOffline(Activity activity) throws Exception {
		// Apertain's session tracker is static and may hold an earlier test's activity.
		ApertainFactory.getApertainInstance(activity).destroy();
		Apertain.startSession(activity);
		Apertain.stop(activity);
		ApertainDB db = new ApertainDB(activity);
		// Stores one rating with value 4, title "Smooth" and text "No crashes". The tests look for
		// this title on the server.
		db.insertRatedValue(4, "Smooth", "No crashes");
		db.close();
		List<String> toRet = new ArrayList<String>();
		JSONArray sessions = pending(activity, true).getJSONArray("sessions");
		for (int i = 0; i < sessions.length(); i++) {
			toRet.add(sessions.getJSONObject(i).getString("sessionID"));
		}
		return toRet;
	}

	@Test
	public void uploadServiceSendsSessionsAndOfflineRatingsOnceAndInitSchedulesItDaily() throws Exception {
		server = TestServer.start();
		Activity activity = initApp(null);
		assertEquals(UploadService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ScheduledAlarm daily = alarms.get(0);
		ShadowPendingIntent operation = shadowOf(daily.operation);
		assertTrue(operation.isServiceIntent());
		assertEquals(UploadService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
		assertEquals(AlarmManager.ELAPSED_REALTIME, daily.type);
		assertTrue(daily.triggerAtTime <= SystemClock.elapsedRealtime());
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

		List<String> sessionIDs = endSessionAndRateOffline(activity);
		runUploadService();
		TestServer.await(() -> pendingCount(activity, true) == 0 && pendingCount(activity, false) == 0);
		assertEquals(sessionIDs, sent("sessions", "sessionID"));
		// The last session record is the one Apertain.stop just ended, so its end time must be
		// positive.
		Map<String, Object> ended = server.records("sessions").get(sessionIDs.size() - 1);
		assertTrue(Long.parseLong(String.valueOf(ended.get("sessionEndTime"))) > 0);
		assertEquals(List.of("Smooth"), sent("offlineRatings", "title"));
		assertEquals(List.of(value(activity, "deviceUniqueID")), sent("offlineRatings", "deviceUniqueID"));

		// This is a snapshot taken before the second run. An equal list afterwards shows that no
		// session was resent or changed.
		List<Map<String, Object>> sessionsHeld = server.records("sessions");
		runUploadService();
		drain();
		assertEquals(sessionsHeld, server.records("sessions"));
		assertEquals(1, server.records("offlineRatings").size());
	}

	@Test
	public void uploadsTheServerNeverGotStayPendingForTheNextRun() throws Exception {
		server = TestServer.start();
		Activity activity = initApp(null);
		List<String> sessionIDs = endSessionAndRateOffline(activity);
		// With the server stopped, every request fails, and the assertions below require all the
		// rows to stay pending, not be dropped.
		TestServer.stop();
		runUploadService();
		drain();
		assertEquals(sessionIDs.size(), pendingCount(activity, true));
		assertEquals(1, pendingCount(activity, false));

		server = TestServer.start();
		runUploadService();
		TestServer.await(() -> pendingCount(activity, true) == 0 && pendingCount(activity, false) == 0);
		assertEquals(sessionIDs, sent("sessions", "sessionID"));
		assertEquals(List.of("Smooth"), sent("offlineRatings", "title"));
	}

	private static void connect(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a CONNECTED network of the given type as active and broadcasts
		// CONNECTIVITY_ACTION. Idling the main looper makes the registered receiver run before
		// this method returns.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void storeFeedback(String message) {
		ApertainDB db = new ApertainDB(RuntimeEnvironment.getApplication());
		db.insertUserFeedback(message);
		db.close();
	}

	private static int configuredSessions() {
		ApertainDB db = new ApertainDB(RuntimeEnvironment.getApplication());
		int toRet = db.getAppConfigSessionCount();
		db.close();
		return toRet;
	}

	@Test
	public void wifiChangeUploadsPendingFeedbackAndRefreshesConfiguration() {
		server = TestServer.start();
		storeFeedback("Level 3 freezes");
		connect(ConnectivityManager.TYPE_WIFI);
		// The wait ends only when the configuration reply has set the session count to 5 and the
		// feedback has arrived.
		TestServer.await(() -> configuredSessions() == 5 && sent("feedbacks", "feedback").size() == 1);
		assertEquals(List.of("Level 3 freezes"), sent("feedbacks", "feedback"));
	}

	@Test
	public void mobileDataUploadsFeedbackWithoutConfigurationAndOnlyOnceADay() {
		server = TestServer.start();
		storeFeedback("First");
		connect(ConnectivityManager.TYPE_MOBILE);
		TestServer.await(() -> sent("feedbacks", "feedback").size() == 1);
		// Drains after the feedback arrives so that a configuration request started by the same
		// broadcast would also have finished before the count is checked.
		drain();
		assertEquals(0, configuredSessions());

		storeFeedback("Second");
		// A second connectivity change on the same day, even over Wi-Fi, must upload neither
		// "Second" nor the configuration.
		connect(ConnectivityManager.TYPE_WIFI);
		drain();
		assertEquals(List.of("First"), sent("feedbacks", "feedback"));
		assertEquals(0, configuredSessions());
	}

	@Test
	public void launchReferrerGoesOutWithAppRegistrationAndTheReceiverReadsTheBroadcast() throws Exception {
		server = TestServer.start();
		// The referrer query parameter of the launch intent must be sent with the app registration
		// request.
		initApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://host.example/open?referrer=spring_promo")));
		TestServer.await(() -> !server.records("apps").isEmpty());
		assertEquals(List.of("spring_promo"), sent("apps", "referrer"));

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=google&utm_medium=cpc%20ads"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("APertainInstallReferrerReceiver", ShadowToast.getTextOfLatestToast());
		String read = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APertainInstallReferrerReceiver")) {
			read += item.msg + "\n";
		}
		assertTrue(read, read.contains("utm_source=google") && read.contains("utm_medium=cpc ads"));
	}

	@Test
	public void campaignLaunchStoresTheUtmSourceNotThePath() {
		Activity activity = Robolectric.buildActivity(Activity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://host.example/open?utm_source=newsletter"))).setup().get();
		// Without a server, this test only checks what getReferrerValues stores: utm_source goes
		// to "utmSource", while "referrer" is present and holds the empty string.
		ApertainFactory.getReferrerValues(activity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("newsletter", preferences.getString("utmSource", null));
		assertEquals("", preferences.getString("referrer", null));
	}
}
