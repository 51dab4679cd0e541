/*
 * Each test drives the library the way a host app does, through startSession, the screen and
 * process callbacks, logUserXp and logSignificantEvent, and then checks two things: the rows that
 * land in the database and the ApertainUtil prompt decisions built on them. setUp destroys the
 * static trackers and clears the database before opening a second ApertainDB handle, so every test
 * starts from empty tables. The config helper writes prompt thresholds straight into both
 * configuration tables, so each rule reads only values the test chose. The rows helper flattens
 * any query into strings, so whole tables can be compared as lists.
 */
package com.bradenor.apertain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.util.ApertainUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ApertainDB's jobs as a host app reaches them: session and screen tracking, experiences and
 * significant events, clearing local data, the interstitial rule; then the rating, reset counter
 * and reset time rules the prompts rest on. The device is offline, so init sends nothing and no
 * server answer can change the stored configuration under a test.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionAndExperienceTest {

	/**
	 * One day in milliseconds (86,400,000), used to backdate the install time by whole days.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private Activity activity;

	private Apertain apertain;

	/**
	 * Second handle on the library's database, opened only after clearing, and closed in tearDown.
	 */
	private ApertainDB db;

	@Before
	public void setUp() throws Exception {
		// A fully created, started and resumed activity, so the lifecycle-based tracking calls
		// have a live context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device reads as offline; this has to happen before init so
		// that init sees it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		apertain = ApertainFactory.getApertainInstance(activity);
		// Apertain's trackers are static and may hold an earlier test's activity.
		apertain.destroy();
		// Clearing before the handle is opened means counters such as getNoOfSessions start at
		// zero in every test.
		apertain.clearApertainDb();
		db = new ApertainDB(activity);
	}

	@After
	public void tearDown() {
		// Releases this activity's factory instance so the next test's init builds a fresh one.
		ApertainFactory.destroyApertainInstance(activity);
		db.close();
	}

	/** Stores a configuration as GetAppConfiguration does (String values, relations AND). */
	private void config(int days, int sessions, int positiveXp, int negativeXp) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("noOfDays", "" + days);
		values.put("noOfSessions", "" + sessions);
		values.put("noOfSignificantEvents", "" + positiveXp);
		values.put("negativeExpCounts", "" + negativeXp);
		values.put("sessionRelation", "1");
		values.put("significantEventsRelation", "1");
		// The same map goes into both tables, so the love-prompt rules and the negative-experience
		// feedback rule share thresholds; for example, config(0, 0, 2, 2) asks for two positive or
		// two negative experiences.
		db.insertLatestAppConfiguration(values);
		db.insertFeedbackConfiguration(values);
	}

	/**
	 * Runs raw SQL and returns one string per row, with columns joined by single spaces; a null
	 * column comes out as "null", because StringBuilder appends a null String that way.
	 */
	private List<String> rows(String sql) {
		List<String> toRet = new ArrayList<String>();
		Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.append(i > 0 ? " " : "").append(cursor.getString(i));
			}
			toRet.add(row.toString());
		}
		cursor.close();
		return toRet;
	}

	@Test
	public void sessionAndScreenTrackingRecordSessionsAndScreenEvents() throws Exception {
		// Taken before the session starts, so it gives a lower bound for the stored start time.
		long before = ApertainUtil.getCurrentTimeMillis();
		Apertain.startSession(activity);
		assertEquals(1, db.getNoOfSessions());
		// The reset counter counts sessions since the last prompt reset and is kept apart from the
		// lifetime total.
		assertEquals(1, db.getResetCounterSessionCount());
		long started = db.getCurrentSessionStartedTime();
		assertTrue(started >= before && started <= ApertainUtil.getCurrentTimeMillis());

		Apertain.start(activity);
		Apertain.pause(activity);
		// The tracker closed its handle on pause and uses it again here.
		Apertain.resume(activity);
		Apertain.stop(activity);
		// Process calls log a named screen ("Level1") beside the activity's own screen events.
		Apertain.startProcess("Level1", activity);
		Apertain.pauseProcess("Level1", activity);
		Apertain.resumeProcess("Level1", activity);
		Apertain.stopProcess("Level1", activity);

		// The first entry of the upload summary is the session that stop just ended.
		JSONObject session = db.getSessionSummaryToBeUploaded().getJSONArray("sessions").getJSONObject(0);
		long paused = session.getLong("sessionPauseTime");
		long resumed = session.getLong("sessionResumeTime");
		long ended = session.getLong("sessionEndTime");
		assertTrue(started <= paused && paused <= resumed && resumed <= ended && ended > 0);
		// The length is end minus start; the pause and resume times are recorded but not
		// subtracted.
		assertEquals(ended - started, session.getLong("sessionLength"));

		String screen = activity.getClass().getSimpleName();
		// startProcess logs a start followed by a resume, and stopProcess logs a pause before the
		// stop, while the activity callbacks log one event each.
		assertEquals(List.of(screen + " start", screen + " pause", screen + " resume", screen + " stop",
				"Level1 start", "Level1 resume", "Level1 pause", "Level1 resume", "Level1 pause", "Level1 stop"),
				rows("SELECT screen_name, event FROM screen_events ORDER BY rowid"));
		// One screen row for the activity and one for "Level1".
		assertEquals(2, rows("SELECT * FROM screens").size());

		// A second session counts toward the session rule and becomes the one the days rule reads.
		apertain.destroy();
		Apertain.startSession(activity);
		assertEquals(2, db.getNoOfSessions());
		assertEquals(2, db.getResetCounterSessionCount());
		assertTrue(db.getCurrentSessionStartedTime() >= ended);
		// Only ended sessions are summarised for upload.
		assertEquals(1, db.getSessionSummaryToBeUploaded().getInt("sessionCount"));
	}

	@Test
	public void experiencesFeedThePromptRulesAndResetsZeroThem() {
		// Days and sessions thresholds are zero, and both experience thresholds are two.
		config(0, 0, 2, 2);
		Apertain.logUserXp(activity, "Level", Apertain.POSITIVEXP);
		// Neutral experiences and other event names do not count toward "Level", so the next check
		// still finds only one.
		Apertain.logUserXp(activity, "Level", Apertain.NEUTRALXP);
		Apertain.logUserXp(activity, "Other", Apertain.POSITIVEXP);
		assertEquals(0, ApertainUtil.canShowApertainLoveUI(activity, "Level"));
		Apertain.logUserXp(activity, "Level", Apertain.POSITIVEXP);
		assertEquals(2, db.getPositiveExperienceCount("Level"));
		// Meeting the rule returns POSITIVE_EXP_CONDITION_MET and, as a side effect, zeroes the
		// "Level" count while "Other" keeps its 1.
		assertEquals(Apertain.POSITIVE_EXP_CONDITION_MET, ApertainUtil.canShowApertainLoveUI(activity, "Level"));
		assertEquals(0, db.getPositiveExperienceCount("Level"));
		assertEquals(1, db.getPositiveExperienceCount("Other"));
		assertEquals(0, ApertainUtil.canShowApertainLoveUI(activity, "Level"));

		// An empty event name (showRatingFlowIfConditionsAreMet()) counts every event.
		Apertain.logUserXp(activity, "Level", Apertain.POSITIVEXP);
		// After the reset, "Level" holds 1 and "Other" holds 1, so their total of 2 meets the
		// threshold of two; every count is then zeroed.
		assertEquals(Apertain.POSITIVE_EXP_CONDITION_MET, ApertainUtil.canShowApertainLoveUI(activity, ""));
		assertEquals(0, db.getPositiveExperienceCount(""));

		Apertain.logUserXp(activity, "Level", Apertain.NEGATIVEXP);
		assertFalse(ApertainUtil.canShowApertainFeedbackUi(activity, "Level"));
		// The literal string is counted as a negative experience, as the count of 2 below shows.
		Apertain.logUserXp(activity, "Level", "NEGATIVEXP");
		assertEquals(2, db.getNegativeExperienceCount("Level"));
		// A true result also zeroes the negative count, so the check right after it is false.
		assertTrue(ApertainUtil.canShowApertainFeedbackUi(activity, "Level"));
		assertEquals(0, db.getNegativeExperienceCount("Level"));
		assertFalse(ApertainUtil.canShowApertainFeedbackUi(activity, "Level"));

		apertain.logSignificantEvent("LevelCompleted");
		apertain.logSignificantEvent("BossBeaten");
		// Significant events are stored in the order they were logged.
		assertEquals(List.of("LevelCompleted", "BossBeaten"),
				rows("SELECT event_name FROM significant_events ORDER BY rowid"));
		// resetValues (after a prompt) zeroes the session counter and "LevelCompleted" only.
		Apertain.startSession(activity);
		// A tracker built straight on the activity, after a session has started, performs the same
		// reset that a prompt triggers.
		new ApertainSessionTracker(activity).resetValues();
		assertEquals(List.of("BossBeaten"), rows("SELECT event_name FROM significant_events"));
		assertEquals(0, db.getResetCounterSessionCount());
	}

	@Test
	public void clearApertainDbEmptiesEveryTable() throws Exception {
		// Fills the configuration tables; each call below fills a different table, so that every
		// table holds at least one row.
		config(3, 3, 3, 3);
		Apertain.startSession(activity);
		Apertain.start(activity);
		Apertain.logUserXp(activity, "Level", Apertain.POSITIVEXP);
		apertain.logSignificantEvent("LevelCompleted");
		db.updateKeyValuePair("deviceUniqueID", "d1");
		db.updateDeviceRegistered("d1", 1);
		db.updateAppRegistered("d1", "a1", "sig", 1);
		db.updateResetInfo();
		db.updateRatingStatus(ApertainUtil.RATE_APP, true);
		db.insertRatedValue(4, "t", "d");
		db.saveHighScore("a1", "d1", "me", 10, 1000, 2000, "", "", "", "", "");
		db.insertUserFeedback("hello");
		// Every user table the library created, apart from Android's locale table and SQLite's
		// autoincrement bookkeeping table.
		List<String> tables = rows("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')");
		for (String table : tables) {
			// The table name is the assertion message, so a failure names the table that was
			// empty.
			assertFalse(table, rows("SELECT * FROM " + table).isEmpty());
		}

		apertain.clearApertainDb();

		for (String table : tables) {
			assertTrue(table, rows("SELECT * FROM " + table).isEmpty());
		}
		// The rating status row goes with the rest, so the current version no longer reads as
		// rated.
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));
	}

	@Test
	public void interstitialShowsFirstThenAtMostOnceInFiveChecksAndNotWithinTwoMinutes() {
		// With no earlier show recorded, the first check allows the interstitial.
		assertTrue(ApertainUtil.canShowInterstitial(activity));
		for (int i = 0; i < 4; i++) {
			assertFalse(ApertainUtil.canShowInterstitial(activity));
		}
		// Fifth check after the show: the counter wraps, but two minutes have not passed.
		assertFalse(ApertainUtil.canShowInterstitial(activity));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		long shown = preferences.getLong(ApertainUtil.LAST_INTERSTITIAL_SHOWN_TIME, 0);
		// Moves the last show back 180000 ms (three minutes), past the two-minute window.
		preferences.edit().putLong(ApertainUtil.LAST_INTERSTITIAL_SHOWN_TIME, shown - 180000).commit();
		// The blocked check still restarted the count: four more checks are refused and the fifth
		// one shows.
		for (int i = 0; i < 4; i++) {
			assertFalse(ApertainUtil.canShowInterstitial(activity));
		}
		assertTrue(ApertainUtil.canShowInterstitial(activity));
		// That show records a new time and restarts the count, so the next check is refused again.
		assertFalse(ApertainUtil.canShowInterstitial(activity));
	}

	@Test
	public void ratingIsDonePerVersionCodeAndOnlyByRating() {
		int versionCode = ApertainUtil.GetAppVersionCode(activity);
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));
		// A love or feedback status does not count as the app being rated.
		db.updateRatingStatus(ApertainUtil.LOVE_APP, true);
		db.updateRatingStatus(ApertainUtil.SEND_FEEDBACK, true);
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));
		db.updateRatingStatus(ApertainUtil.RATE_APP, true);
		assertTrue(ApertainUtil.isAppRatedForCurrentVersion(activity));
		assertTrue(db.isAppRatingDone(versionCode));
		// A rating is tied to the version code, so the next version code reads as not rated.
		assertFalse(db.isAppRatingDone(versionCode + 1));
		db.updateRatingStatus(ApertainUtil.RATE_APP, false);
		// Writing false to the rate status clears the rating again.
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));
	}

	@Test
	public void sessionCounterCountsSessionsSinceTheLastReset() {
		// Only the sessions rule is live, with a threshold of two sessions.
		config(0, 2, 0, 0);
		Apertain.startSession(activity);
		// One session is not enough; 0 means no rule was met.
		assertEquals(0, ApertainUtil.canShowApertainLoveUI(activity, ""));
		apertain.destroy();
		Apertain.startSession(activity);
		// The second session meets the rule, which then zeroes the reset counter while the
		// lifetime total stays at 2.
		assertEquals(Apertain.SESSIONS_CONDITION_MET, ApertainUtil.canShowApertainLoveUI(activity, ""));
		assertEquals(0, db.getResetCounterSessionCount());
		assertEquals(2, db.getNoOfSessions());
		assertEquals(0, ApertainUtil.canShowApertainLoveUI(activity, ""));
	}

	@Test
	public void daysCountFromInstallUntilTheFirstResetThenFromTheReset() {
		long now = ApertainUtil.getCurrentTimeMillis();
		// Backdates the shadow package's first install time by three days.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.firstInstallTime = now - 3 * DAY;
		config(2, 0, 0, 0);
		Apertain.startSession(activity);
		// Before any reset has happened, the reset time reads as the install time.
		assertEquals(now - 3 * DAY, db.getAppResetTime());
		// Three days since install meets the two-day threshold.
		assertEquals(Apertain.NO_OF_DAYS_CONDITIONS_MET, ApertainUtil.canShowApertainLoveUI(activity, ""));
		long reset = db.getAppResetTime();
		// Meeting the rule moves the reset time to the current time, which is no earlier than the
		// session start.
		assertTrue(reset >= db.getCurrentSessionStartedTime());
		// Days now count from the reset: none have passed.
		assertEquals(0, ApertainUtil.canShowApertainLoveUI(activity, ""));
		// A check that fails leaves the reset time where it was.
		assertEquals(reset, db.getAppResetTime());
	}
}
