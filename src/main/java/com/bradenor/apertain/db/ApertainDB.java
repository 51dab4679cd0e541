/*
 * Keeps the library's persistent state in one SQLite file, created from CREATE_TABLES on first
 * open and never migrated. Every public data method takes the class-wide LOCK, directly or through
 * the helper it calls. Each also catches and logs its own exceptions, so a failure reaches the
 * caller as a default: 0, false, "", null, or an empty list or object. The private helpers
 * queryLong, readValue, writeValue, currentSessionID and readFeedbacks take no lock and let
 * exceptions through, so they must run inside a locked method. Counters are either row counts or
 * key_values entries, and resets delete rows or rewrite keys. Upload and delivery are tracked by
 * status columns that the read-for-upload queries filter on.
 */
package com.bradenor.apertain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.device.AppInfo;
import com.bradenor.apertain.device.DeviceInfo;
import com.bradenor.apertain.leaderboard.LeaderboardInfo;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The library's local data: key/value pairs (ids, app configuration, reset counter and reset time),
 * registrations, sessions, experiences, significant events, rating status, offline ratings, high
 * scores, screen events and the feedback conversation. Every member opens the database itself, so a
 * handle keeps working after close(); all members share one lock, so the UI thread and background
 * tasks can use it at once.
 */
public class ApertainDB extends SQLiteOpenHelper {

	private static final String TAG = "ApertainDB";

	private static final String DATABASE_NAME = "apertain.db";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Static, so every ApertainDB instance shares it. The library and the example code each create
	 * their own handles, and all of them serialize on this one object. Java monitors are
	 * reentrant, so a locked method can call another locked one in the same hold, as
	 * insertUserFeedback does with newFeedBackId.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Stored in key_values alongside the configuration keys. A configuration entry with this name,
	 * written by insertLatestAppConfiguration, would overwrite the session counter.
	 */
	private static final String KEY_RESET_SESSION_COUNT = "resetCounterSessionCount";

	/**
	 * Holds epoch milliseconds as text. It is absent until the first updateResetInfo, and until
	 * then getAppResetTime falls back to the install time.
	 */
	private static final String KEY_RESET_TIME = "appResetTime";

	/**
	 * Must name every table in CREATE_TABLES, because clearAllValuesFromDb empties only the tables
	 * listed here.
	 */
	private static final String[] TABLES = { "key_values", "device_registration", "app_registration", "sessions",
			"user_xp", "significant_events", "rating_status", "offline_ratings", "high_scores", "screens",
			"screen_events", "feedbacks" };

	/**
	 * feedback_id INTEGER PRIMARY KEY is SQLite's rowid alias. response_message defaults to '',
	 * and the feedback queries test for '' rather than NULL. Inserts must therefore leave that
	 * column unset or write ''.
	 */
	private static final String[] CREATE_TABLES = {
			"CREATE TABLE key_values (name TEXT PRIMARY KEY, value TEXT)",
			"CREATE TABLE device_registration (device_unique_id TEXT PRIMARY KEY, status INTEGER)",
			"CREATE TABLE app_registration (device_unique_id TEXT, app_unique_id TEXT, app_signature TEXT,"
					+ " status INTEGER, PRIMARY KEY (device_unique_id, app_unique_id, app_signature))",
			"CREATE TABLE sessions (session_id TEXT PRIMARY KEY, start_time INTEGER DEFAULT 0,"
					+ " pause_time INTEGER DEFAULT 0, resume_time INTEGER DEFAULT 0, end_time INTEGER DEFAULT 0,"
					+ " session_length INTEGER DEFAULT 0, uploaded_status INTEGER DEFAULT 0, uploaded_time INTEGER DEFAULT 0)",
			"CREATE TABLE user_xp (event_name TEXT, xp_type INTEGER, logged_time INTEGER)",
			"CREATE TABLE significant_events (event_name TEXT, logged_time INTEGER)",
			"CREATE TABLE rating_status (rating_type TEXT, version_code INTEGER, status INTEGER,"
					+ " updated_time INTEGER, PRIMARY KEY (rating_type, version_code))",
			"CREATE TABLE offline_ratings (stars INTEGER, title TEXT, description TEXT, rated_time INTEGER,"
					+ " uploaded_status INTEGER DEFAULT 0)",
			"CREATE TABLE high_scores (app_unique_id TEXT, device_unique_id TEXT, user_name TEXT, high_score INTEGER,"
					+ " game_duration_time INTEGER, game_ended_time INTEGER, locality TEXT, city TEXT, state TEXT,"
					+ " country TEXT, zip_code TEXT, uploaded_status INTEGER DEFAULT 0)",
			"CREATE TABLE screens (screen_name TEXT PRIMARY KEY, registered_time INTEGER)",
			"CREATE TABLE screen_events (screen_name TEXT, event TEXT, event_time INTEGER)",
			"CREATE TABLE feedbacks (feedback_id INTEGER PRIMARY KEY, device_id TEXT, user_name TEXT, mail_id TEXT,"
					+ " version_code TEXT, version_name TEXT, package_name TEXT, feedback_message TEXT,"
					+ " feedback_posted_time INTEGER DEFAULT 0, feedback_delivered_status INTEGER DEFAULT 0,"
					+ " feedback_delivered_time INTEGER DEFAULT 0, feedback_viewed_status INTEGER DEFAULT 0,"
					+ " feedback_viewed_time INTEGER DEFAULT 0, response_message TEXT DEFAULT '',"
					+ " responded_time INTEGER DEFAULT 0, responded_by TEXT DEFAULT '',"
					+ " response_received_time INTEGER DEFAULT 0, response_viewed_status INTEGER DEFAULT 0,"
					+ " response_viewed_time INTEGER DEFAULT 0, reply_sent_status INTEGER DEFAULT 0)" };

	/**
	 * Used for the version code, the first install time and the device and user lookups in
	 * updateRatingStatus, getAppResetTime and insertUserFeedback.
	 */
	private Context context = null;

	public ApertainDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file does not exist yet, inside its
		// own transaction. A statement that fails there leaves no partial schema. A change to
		// these statements reaches existing installs only with a higher DATABASE_VERSION and
		// matching steps in onUpgrade.
		for (String createTable : CREATE_TABLES) {
			db.execSQL(createTable);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists: nothing to migrate.
	}

	/* ---------------------------------------------------------------- key/value pairs */

	/**
	 * Stores a value under a key, replacing the one stored before.
	 */
	public void updateKeyValuePair(String key, String value) {
		synchronized (LOCK) {
			try {
				// writeValue replaces the row with the same name. A null value is stored as SQL
				// NULL and reads back as "".
				writeValue(key, value);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating key value pair :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the value stored under the key, or "" when none is stored
	 */
	public String getValueFromDB(String key) {
		// "" stands both for a missing key and for a failed read, and callers cannot tell the two
		// apart.
		String toRet = "";
		synchronized (LOCK) {
			try {
				toRet = readValue(key);
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading value :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/* ---------------------------------------------------------------- registration */

	/**
	 * @return true when the server accepted this device (status 1)
	 */
	public boolean isDeviceRegistered(DeviceInfo deviceInfo) {
		boolean toRet = false;
		synchronized (LOCK) {
			try {
				// A row with status 0 and a missing row both count as not registered. A null ID is
				// looked up as "".
				toRet = queryLong("SELECT COUNT(*) FROM device_registration WHERE device_unique_id = ? AND status = 1",
						nz(deviceInfo.getDeviceUniqueID())) > 0;
			} catch (Exception e) {
				Log.e(TAG, "Exception while checking device registration :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Stores the server's registration status (1 registered, 0 not) of a device.
	 */
	public void updateDeviceRegistered(String deviceUniqueID, int status) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("device_unique_id", nz(deviceUniqueID));
				values.put("status", status);
				// CONFLICT_REPLACE on the primary key keeps one row per device, so the latest
				// status wins. For example, storing 1 and then 0 leaves the device unregistered.
				getWritableDatabase().insertWithOnConflict("device_registration", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating device registration :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return true when the server accepted this app, with this signature, on this device
	 */
	public boolean isAppRegistered(AppInfo appInfo) {
		boolean toRet = false;
		synchronized (LOCK) {
			try {
				// All three key columns must match. The same app under another signature or on
				// another device is a separate row, and it is not registered until its own status
				// 1 is stored.
				toRet = queryLong("SELECT COUNT(*) FROM app_registration WHERE device_unique_id = ? AND app_unique_id = ?"
						+ " AND app_signature = ? AND status = 1", nz(appInfo.getDeviceUniqueID()),
						nz(appInfo.getAppUniqueID()), nz(appInfo.getAppSignature())) > 0;
			} catch (Exception e) {
				Log.e(TAG, "Exception while checking app registration :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Stores the server's registration status (1 registered, 0 not) of an app on a device.
	 */
	public void updateAppRegistered(String deviceUniqueID, String appUniqueID, String appSignature, int status) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("device_unique_id", nz(deviceUniqueID));
				values.put("app_unique_id", nz(appUniqueID));
				values.put("app_signature", nz(appSignature));
				values.put("status", status);
				// One row is kept per (device, app, signature), replaced on each call.
				getWritableDatabase().insertWithOnConflict("app_registration", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating app registration :: " + e.getMessage(), e);
			}
		}
	}

	/* ---------------------------------------------------------------- sessions */

	/**
	 * @return the number of sessions started so far
	 */
	public int getNoOfSessions() {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				// Counts every session row ever inserted. Rows are removed only by
				// clearAllValuesFromDb, so this count does not drop on resetSessionCounter.
				toRet = (int) queryLong("SELECT COUNT(*) FROM sessions");
			} catch (Exception e) {
				Log.e(TAG, "Exception while counting sessions :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Starts a new session under a new session ID (it becomes the current one) and counts it for
	 * the session rule.
	 */
	public void updateAppSessionInfo() {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				// The newest row by rowid becomes the current session for every other session
				// method, so later stamps no longer reach the previous session.
				values.put("session_id", UUID.randomUUID().toString());
				values.put("start_time", ApertainUtil.getCurrentTimeMillis());
				getWritableDatabase().insert("sessions", null, values);
				// The read and the write happen under one hold of LOCK, so two concurrent starts
				// cannot lose an increment. With nothing stored, "" parses to 0 and the counter
				// becomes 1; a stored "4" becomes "5".
				writeValue(KEY_RESET_SESSION_COUNT, "" + (parseInt(readValue(KEY_RESET_SESSION_COUNT)) + 1));
			} catch (Exception e) {
				Log.e(TAG, "Exception while starting session :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Time-stamps the current session: state "start", "pause", "resume" or "stop". "stop" also
	 * generates the session's summary values.
	 */
	public void updateAppSessionTime(String state) {
		synchronized (LOCK) {
			try {
				String sessionID = currentSessionID();
				// With no session row yet there is nothing to stamp, so the call returns without
				// writing.
				if (sessionID == null) {
					return;
				}
				String column = null;
				// Matching ignores case, so "STOP" works too. Any other state leaves column null
				// and writes nothing. "start" overwrites the time set when the row was inserted,
				// and repeated pause or resume calls keep only the last time.
				if ("start".equalsIgnoreCase(state)) {
					column = "start_time";
				} else if ("pause".equalsIgnoreCase(state)) {
					column = "pause_time";
				} else if ("resume".equalsIgnoreCase(state)) {
					column = "resume_time";
				} else if ("stop".equalsIgnoreCase(state)) {
					column = "end_time";
				}
				if (column != null) {
					ContentValues values = new ContentValues();
					values.put(column, ApertainUtil.getCurrentTimeMillis());
					getWritableDatabase().update("sessions", values, "session_id = ?", new String[] { sessionID });
				}
				// Only a stop computes the length. The nested call re-enters LOCK, which this
				// thread already holds.
				if ("end_time".equals(column)) {
					generateSessionValue(sessionID);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating session time :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the start time of the current session, 0 when no session was started
	 */
	public long getCurrentSessionStartedTime() {
		long toRet = 0;
		synchronized (LOCK) {
			try {
				// Uses the same newest-row rule as currentSessionID. queryLong gives 0 when the
				// table is empty.
				toRet = queryLong("SELECT start_time FROM sessions ORDER BY rowid DESC LIMIT 1");
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading session start time :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * @return the number of sessions started since the last resetSessionCounter
	 */
	public int getResetCounterSessionCount() {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				// Counts starts since the last reset, while getNoOfSessions counts all of them.
				// For example, seven starts with a reset after the fifth give 2 here and 7 there.
				toRet = parseInt(readValue(KEY_RESET_SESSION_COUNT));
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading session counter :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Sets the counter of the session rule back to 0.
	 */
	public void resetSessionCounter() {
		synchronized (LOCK) {
			try {
				writeValue(KEY_RESET_SESSION_COUNT, "0");
			} catch (Exception e) {
				Log.e(TAG, "Exception while resetting session counter :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores now as the reset time the days rule counts from.
	 */
	public void updateResetInfo() {
		synchronized (LOCK) {
			try {
				writeValue(KEY_RESET_TIME, "" + ApertainUtil.getCurrentTimeMillis());
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating reset time :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the last reset time, or the app's first install time before any reset
	 */
	public long getAppResetTime() {
		long toRet = 0;
		synchronized (LOCK) {
			try {
				String resetTime = readValue(KEY_RESET_TIME);
				// An empty value means no reset has been stored yet. A stored value that is not a
				// number makes Long.parseLong throw; the catch logs it and the method returns 0.
				if (resetTime.length() > 0) {
					toRet = Long.parseLong(resetTime);
				} else {
					toRet = DroidDeviceUtil.getAppFirstInstallTime(context);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading reset time :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Stores the length (end time - start time) of an ended session.
	 */
	public void generateSessionValue(String sessionID) {
		synchronized (LOCK) {
			try {
				// Computed in SQL from the stored columns: start 1000 and end 61000 store 60000.
				// The end_time > 0 guard keeps a session that never stopped at length 0.
				getWritableDatabase().execSQL("UPDATE sessions SET session_length = end_time - start_time"
						+ " WHERE session_id = ? AND end_time > 0", new Object[] { nz(sessionID) });
			} catch (Exception e) {
				Log.e(TAG, "Exception while generating session value :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return {"sessionCount": n, "sessions": [{"sessionID", "sessionStartTime", "sessionPauseTime",
	 *         "sessionResumeTime", "sessionEndTime", "sessionLength"}, ...]} of the ended sessions not yet
	 *         uploaded
	 */
	public JSONObject getSessionSummaryToBeUploaded() {
		JSONObject toRet = new JSONObject();
		synchronized (LOCK) {
			Cursor cursor = null;
			try {
				JSONArray sessions = new JSONArray();
				// Sessions that never stopped (end_time 0) are left out until they do. Rowid order
				// is start order, so sessions come oldest first.
				cursor = getWritableDatabase().rawQuery("SELECT session_id, start_time, pause_time, resume_time,"
						+ " end_time, session_length FROM sessions WHERE uploaded_status = 0 AND end_time > 0 ORDER BY rowid", null);
				while (cursor.moveToNext()) {
					JSONObject session = new JSONObject();
					session.put("sessionID", cursor.getString(0));
					session.put("sessionStartTime", cursor.getLong(1));
					session.put("sessionPauseTime", cursor.getLong(2));
					session.put("sessionResumeTime", cursor.getLong(3));
					session.put("sessionEndTime", cursor.getLong(4));
					session.put("sessionLength", cursor.getLong(5));
					sessions.put(session);
				}
				// If the query fails before this point, the returned object has neither
				// sessionCount nor sessions, so readers must allow for both keys being absent.
				toRet.put("sessionCount", sessions.length());
				toRet.put("sessions", sessions);
			} catch (Exception e) {
				Log.e(TAG, "Exception while generating session summary :: " + e.getMessage(), e);
			} finally {
				closeCursor(cursor);
			}
		}
		return toRet;
	}

	/**
	 * Stores the upload status (1 uploaded) and time of a session.
	 */
	public void updateSessionUploadedStatus(String sessionID, int status, long time) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("uploaded_status", status);
				values.put("uploaded_time", time);
				// Any status other than 0 drops the session from getSessionSummaryToBeUploaded. An
				// unknown ID updates nothing.
				getWritableDatabase().update("sessions", values, "session_id = ?", new String[] { nz(sessionID) });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating session upload status :: " + e.getMessage(), e);
			}
		}
	}

	/* ---------------------------------------------------------------- experiences and significant events */

	/**
	 * Logs one experience against an event: xpType 1 positive, -1 negative, 0 neutral.
	 */
	public void logUserXp(String eventName, int xpType) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("event_name", nz(eventName));
				values.put("xp_type", xpType);
				values.put("logged_time", ApertainUtil.getCurrentTimeMillis());
				// Every call adds a row and counts are row counts, so the same event logged twice
				// as positive counts 2.
				getWritableDatabase().insert("user_xp", null, values);
			} catch (Exception e) {
				Log.e(TAG, "Exception while logging user xp :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the positive experiences logged since the last reset, for this event or, when the
	 *         name is empty, for all events
	 */
	public int getPositiveExperienceCount(String eventName) {
		return countXp(eventName, 1);
	}

	/**
	 * @return the negative experiences logged since the last reset, for this event or, when the
	 *         name is empty, for all events
	 */
	public int getNegativeExperienceCount(String eventName) {
		return countXp(eventName, -1);
	}

	/**
	 * Zeroes the positive experience count of this event (of all events when the name is empty);
	 * forceReset zeroes it the same way.
	 */
	public void resetPositiveExpCount(String eventName, boolean forceReset) {
		// Resetting deletes the matching rows. The count restarts at 0, and the logged times of
		// the deleted experiences are gone.
		deleteForEvent("user_xp", eventName, "xp_type = 1");
	}

	/**
	 * Zeroes the negative experience count of this event (of all events when the name is empty);
	 * forceReset zeroes it the same way.
	 */
	public void resetNegativeExpCount(String eventName, boolean forceReset) {
		deleteForEvent("user_xp", eventName, "xp_type = -1");
	}

	/**
	 * Counts one occurrence of a significant event.
	 */
	public void updateSignificantEvent(String eventName) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("event_name", nz(eventName));
				values.put("logged_time", ApertainUtil.getCurrentTimeMillis());
				getWritableDatabase().insert("significant_events", null, values);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating significant event :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Zeroes the count of a significant event (of all when the name is empty); forceReset zeroes it
	 * the same way.
	 */
	public void resetSignificantEventCount(String eventName, boolean forceReset) {
		// With no condition and an empty name, deleteForEvent runs without a WHERE clause and
		// empties the whole table.
		deleteForEvent("significant_events", eventName, null);
	}

	/* ---------------------------------------------------------------- app configuration */

	/**
	 * Stores every value of the app configuration, replacing the ones stored before.
	 */
	public void insertLatestAppConfiguration(Map<String, String> configValues) {
		synchronized (LOCK) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				// writeValue reaches this same open database through getWritableDatabase, so every
				// key joins this transaction. One failing entry rolls back the whole map, and the
				// stored configuration never mixes old and new values.
				db.beginTransaction();
				for (Map.Entry<String, String> entry : configValues.entrySet()) {
					// Keys and values are written exactly as given. Nothing checks that a value is
					// a number; the getters turn anything unparsable into 0.
					writeValue(entry.getKey(), entry.getValue());
				}
				// Success is marked only after every key is written. endTransaction then commits;
				// without this mark it rolls back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Exception while storing app configuration :: " + e.getMessage(), e);
			} finally {
				// inTransaction is false when getWritableDatabase or beginTransaction threw, and
				// in that case endTransaction must not be called.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Stores the feedback part of the app configuration: "negativeExpCounts".
	 */
	public void insertFeedbackConfiguration(Map<String, String> configValues) {
		synchronized (LOCK) {
			try {
				// A map without this key stores NULL, which reads back as "" and makes
				// getFeedbackConfigNegExpCount return 0.
				writeValue("negativeExpCounts", configValues.get("negativeExpCounts"));
			} catch (Exception e) {
				Log.e(TAG, "Exception while storing feedback configuration :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return configured positive experiences for the love prompt ("noOfSignificantEvents"), 0 if none
	 */
	public int getAppConfigSignificantEventCount() {
		return getConfigValue("noOfSignificantEvents");
	}

	/**
	 * @return configured sessions for the love prompt ("noOfSessions"), 0 if none
	 */
	public int getAppConfigSessionCount() {
		return getConfigValue("noOfSessions");
	}

	/**
	 * @return configured days for the love prompt ("noOfDays"), 0 if none
	 */
	public int getAppConfigNoOfDays() {
		return getConfigValue("noOfDays");
	}

	/**
	 * @return configured relation between the days and sessions rules (0 OR, 1 AND), 0 if none
	 */
	public int getSessionRelation() {
		return getConfigValue("sessionRelation");
	}

	/**
	 * @return configured relation between the sessions and events rules (0 OR, 1 AND), 0 if none
	 */
	public int getSignificantEventRelation() {
		return getConfigValue("significantEventsRelation");
	}

	/**
	 * @return configured negative experiences for the feedback prompt, 0 if none
	 */
	public int getFeedbackConfigNegExpCount() {
		return getConfigValue("negativeExpCounts");
	}

	/* ---------------------------------------------------------------- rating status */

	/**
	 * Stores whether a step (ApertainUtil.LOVE_APP, RATE_APP or SEND_FEEDBACK) was done, for the
	 * current app version code.
	 */
	public void updateRatingStatus(String ratingType, boolean done) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("rating_type", nz(ratingType));
				// Rows are keyed by type and the current version code. After an app update no row
				// exists for the new code, so every step counts as not done again. A repeated call
				// for the same type and code replaces the row.
				values.put("version_code", ApertainUtil.GetAppVersionCode(context));
				values.put("status", done ? 1 : 0);
				values.put("updated_time", ApertainUtil.getCurrentTimeMillis());
				getWritableDatabase().insertWithOnConflict("rating_status", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating rating status :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return true when the app was rated (RATE_APP done) under this version code
	 */
	public boolean isAppRatingDone(int versionCode) {
		boolean toRet = false;
		synchronized (LOCK) {
			try {
				// The text argument is compared with the INTEGER column under its numeric
				// affinity, so "12" matches version code 12.
				toRet = queryLong("SELECT COUNT(*) FROM rating_status WHERE rating_type = ? AND version_code = ?"
						+ " AND status = 1", ApertainUtil.RATE_APP, "" + versionCode) > 0;
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading rating status :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/* ---------------------------------------------------------------- offline rating */

	/**
	 * Stores a rating given while the store could not be reached, to be uploaded later.
	 */
	public void insertRatedValue(int stars, String title, String description) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("stars", stars);
				values.put("title", nz(title));
				values.put("description", nz(description));
				values.put("rated_time", ApertainUtil.getCurrentTimeMillis());
				// The row starts at uploaded_status 0 from the column default. Stars are stored as
				// given, with no range check.
				getWritableDatabase().insert("offline_ratings", null, values);
			} catch (Exception e) {
				Log.e(TAG, "Exception while storing offline rating :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return {"offlineRatingCount": n, "offlineRatings": [{"stars", "title", "description",
	 *         "ratedTime"}, ...]} of the ratings not yet uploaded; never null
	 */
	public JSONObject getOfflineRatingDataToBeUploaded() {
		JSONObject toRet = new JSONObject();
		synchronized (LOCK) {
			Cursor cursor = null;
			try {
				JSONArray ratings = new JSONArray();
				cursor = getWritableDatabase().rawQuery("SELECT stars, title, description, rated_time FROM offline_ratings"
						+ " WHERE uploaded_status = 0 ORDER BY rowid", null);
				while (cursor.moveToNext()) {
					JSONObject rating = new JSONObject();
					rating.put("stars", cursor.getInt(0));
					rating.put("title", cursor.getString(1));
					rating.put("description", cursor.getString(2));
					rating.put("ratedTime", cursor.getLong(3));
					ratings.put(rating);
				}
				toRet.put("offlineRatingCount", ratings.length());
				toRet.put("offlineRatings", ratings);
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading offline ratings :: " + e.getMessage(), e);
			} finally {
				closeCursor(cursor);
			}
		}
		return toRet;
	}

	/**
	 * Marks the stored offline ratings uploaded.
	 */
	public void updateOfflineRatingUploadedStatus() {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("uploaded_status", 1);
				// Marks every row that is still at 0 when this runs, not the rows an earlier
				// getOfflineRatingDataToBeUploaded returned.
				getWritableDatabase().update("offline_ratings", values, "uploaded_status = 0", null);
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating offline rating status :: " + e.getMessage(), e);
			}
		}
	}

	/* ---------------------------------------------------------------- leaderboard */

	/**
	 * Stores a high score, not yet uploaded.
	 */
	public void saveHighScore(String appUniqueID, String deviceUniqueID, String userName, int highScore,
			long gameDurationTime, long gameEndedTime, String locality, String city, String state, String country,
			String zipCode) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("app_unique_id", nz(appUniqueID));
				values.put("device_unique_id", nz(deviceUniqueID));
				values.put("user_name", nz(userName));
				values.put("high_score", highScore);
				values.put("game_duration_time", gameDurationTime);
				values.put("game_ended_time", gameEndedTime);
				values.put("locality", nz(locality));
				values.put("city", nz(city));
				values.put("state", nz(state));
				values.put("country", nz(country));
				values.put("zip_code", nz(zipCode));
				// Every call adds a row, even for a repeated user and score. uploaded_status
				// starts at 0 from the column default.
				getWritableDatabase().insert("high_scores", null, values);
			} catch (Exception e) {
				Log.e(TAG, "Exception while saving high score :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the stored high scores, best first, ranked 1..n; leaderboardStatus is 1 once uploaded
	 */
	public List<LeaderboardInfo> getHighScores() {
		List<LeaderboardInfo> toRet = new ArrayList<LeaderboardInfo>();
		synchronized (LOCK) {
			Cursor cursor = null;
			try {
				cursor = getWritableDatabase().rawQuery("SELECT app_unique_id, device_unique_id, user_name, high_score,"
						+ " game_duration_time, game_ended_time, locality, city, state, country, zip_code, uploaded_status"
						+ " FROM high_scores ORDER BY high_score DESC, rowid", null);
				while (cursor.moveToNext()) {
					LeaderboardInfo info = new LeaderboardInfo();
					info.setAppUniqueID(cursor.getString(0));
					info.setDeviceUniqueID(cursor.getString(1));
					info.setUserName(cursor.getString(2));
					info.setHighScore(cursor.getLong(3));
					info.setGameDurationTime(cursor.getLong(4));
					info.setGameEndedTime(cursor.getLong(5));
					info.setLocationLocality(cursor.getString(6));
					info.setLocationCity(cursor.getString(7));
					info.setLocationState(cursor.getString(8));
					info.setLocationCountry(cursor.getString(9));
					info.setZipCode(cursor.getString(10));
					info.setLeaderboardStatus(cursor.getInt(11));
					info.setLeaderboardRank(toRet.size() + 1);
					toRet.add(info);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading high scores :: " + e.getMessage(), e);
			} finally {
				closeCursor(cursor);
			}
		}
		return toRet;
	}

	/**
	 * Marks the stored high scores of this user uploaded.
	 */
	public void updateHighScoreUploadedStatus(String userName) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("uploaded_status", 1);
				// Matches on user name alone, across every app and device, and marks every row
				// with that name.
				getWritableDatabase().update("high_scores", values, "user_name = ?", new String[] { nz(userName) });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating high score status :: " + e.getMessage(), e);
			}
		}
	}

	/* ---------------------------------------------------------------- screens */

	/**
	 * Registers a screen name; a name registered before stays as it is.
	 */
	public void registerScreenName(String screenName) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("screen_name", nz(screenName));
				values.put("registered_time", ApertainUtil.getCurrentTimeMillis());
				// CONFLICT_IGNORE keeps the existing row, so registered_time stays the time of the
				// first registration.
				getWritableDatabase().insertWithOnConflict("screens", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			} catch (Exception e) {
				Log.e(TAG, "Exception while registering screen :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Records one event ("start", "pause", "resume", "stop") of a screen at the given time.
	 */
	public void trackScreenActivities(String screenName, String event, long time) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("screen_name", nz(screenName));
				values.put("event", nz(event));
				values.put("event_time", time);
				// The time comes from the caller, and every call adds a row; events are never
				// merged.
				getWritableDatabase().insert("screen_events", null, values);
			} catch (Exception e) {
				Log.e(TAG, "Exception while tracking screen :: " + e.getMessage(), e);
			}
		}
	}

	/* ---------------------------------------------------------------- feedback conversation */

	/**
	 * @return the ID the next insertUserFeedback will store its feedback under
	 */
	public int newFeedBackId() {
		int toRet = 1;
		synchronized (LOCK) {
			try {
				// One more than the highest stored ID, or 1 for an empty table: stored IDs 3 and 7
				// give 8. IDs stored from the server by insertFeedback raise the maximum too. The
				// ID is not reserved, so two calls before an insert return the same value.
				toRet = (int) queryLong("SELECT IFNULL(MAX(feedback_id), 0) + 1 FROM feedbacks");
			} catch (Exception e) {
				Log.e(TAG, "Exception while getting new feedback id :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Stores a feedback of the user under newFeedBackId(), posted now and not yet delivered, with
	 * the user, device and app it comes from.
	 */
	public void insertUserFeedback(String message) {
		synchronized (LOCK) {
			try {
				FeedbackInfo feedbackInfo = new FeedbackInfo();
				// Runs while LOCK is held, so no other locked insert can take this ID between
				// reading the maximum and the insert below.
				feedbackInfo.setFeedbackID(newFeedBackId());
				feedbackInfo.setUserName(nz(ApertainFactory.getUserName()));
				feedbackInfo.setMailID(nz(DroidDeviceUtil.getUserEMail(context)));
				feedbackInfo.setDeviceID(nz(DroidDeviceUtil.getDeviceID(context)));
				feedbackInfo.setVersionCode("" + ApertainUtil.GetAppVersionCode(context));
				feedbackInfo.setVersionName(nz(ApertainUtil.GetVersionName(context)));
				feedbackInfo.setPackageName(nz(ApertainUtil.GetPackageName(context)));
				feedbackInfo.setFeedbackMessage(nz(message));
				feedbackInfo.setFeedbackPostedTime(ApertainUtil.getCurrentTimeMillis());
				feedbackInfo.setFeedbackDeliveredStatus(0);
				// toValues leaves the viewed and response columns out, so they take the table
				// defaults. The default response_message '' is what later puts this row in
				// getToBeFetchedFeedbackIDs once it is delivered.
				getWritableDatabase().insert("feedbacks", null, toValues(feedbackInfo));
			} catch (Exception e) {
				Log.e(TAG, "Exception while storing user feedback :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Marks a feedback delivered to the server at the given time.
	 */
	public void updateFeedbackDeliveredStatus(int feedbackID, long deliveredTime) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("feedback_delivered_status", 1);
				values.put("feedback_delivered_time", deliveredTime);
				// The ID is passed as text and matched numerically. An unknown ID updates nothing.
				getWritableDatabase().update("feedbacks", values, "feedback_id = ?", new String[] { "" + feedbackID });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating delivered status :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores whether the user sent a reply after a feedback (1 sent).
	 */
	public void updateReplySentStatus(int feedbackID, int status) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("reply_sent_status", status);
				getWritableDatabase().update("feedbacks", values, "feedback_id = ?", new String[] { "" + feedbackID });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating reply sent status :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Marks the responses to this feedback and the ones before it viewed: the user replies after
	 * them.
	 */
	public void updateResponseOfPreviousFeedbacks(int feedbackID) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("response_viewed_status", 1);
				values.put("response_viewed_time", ApertainUtil.getCurrentTimeMillis());
				// Example: with unviewed responses on feedbacks 2 and 4, a call with 4 marks both
				// and leaves later ones untouched. The response_viewed_status = 0 term keeps the
				// first viewed time of rows already marked.
				getWritableDatabase().update("feedbacks", values, "feedback_id <= ? AND response_message != ''"
						+ " AND response_viewed_status = 0", new String[] { "" + feedbackID });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating previous responses :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the stored feedback with this ID, or null
	 */
	public FeedbackInfo getUserFeedBackInfo(int feedbackID) {
		// Also returns null when the read failed, because readFeedbacks logs the error and returns
		// an empty list.
		FeedbackInfo toRet = null;
		synchronized (LOCK) {
			List<FeedbackInfo> feedbacks = readFeedbacks("feedback_id = ?", new String[] { "" + feedbackID }, null, null);
			if (feedbacks.size() > 0) {
				toRet = feedbacks.get(0);
			}
		}
		return toRet;
	}

	/**
	 * @return IDs of the feedbacks not yet delivered, oldest first
	 */
	public List<Integer> getUnDeliveredFeedbackIDs() {
		// New rows start at delivered status 0 from insertUserFeedback, so each new feedback
		// appears here until updateFeedbackDeliveredStatus or insertFeedback marks it.
		return readFeedbackIDs("feedback_delivered_status = 0");
	}

	/**
	 * @return IDs of the delivered feedbacks still without a response, oldest first
	 */
	public List<Integer> getToBeFetchedFeedbackIDs() {
		// The default '' of response_message keeps a delivered feedback in this list until a
		// response is stored.
		return readFeedbackIDs("feedback_delivered_status = 1 AND response_message = ''");
	}

	/**
	 * Stores what the server tells of a feedback; a response given is stored as received now and
	 * unread.
	 */
	public void updateUserFeedback(int feedbackViewedStatus, long feedbackViewedTime, String responseMessage,
			int feedbackID, long respondedTime, String respondedBy) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("feedback_viewed_status", feedbackViewedStatus);
				values.put("feedback_viewed_time", feedbackViewedTime);
				values.put("response_message", nz(responseMessage));
				values.put("responded_time", respondedTime);
				values.put("responded_by", nz(respondedBy));
				// A non-empty response resets the viewed flag, so it counts as unread even when an
				// earlier response had been viewed. An empty responseMessage still overwrites the
				// stored message with "" and leaves the received time and viewed flag as they
				// were.
				if (nz(responseMessage).length() > 0) {
					values.put("response_received_time", ApertainUtil.getCurrentTimeMillis());
					values.put("response_viewed_status", 0);
				}
				getWritableDatabase().update("feedbacks", values, "feedback_id = ?", new String[] { "" + feedbackID });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating user feedback :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the number of responses not yet viewed
	 */
	public int getUnreadResponseCount() {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				// A feedback without a response is never counted, whatever its viewed flag says.
				toRet = (int) queryLong("SELECT COUNT(*) FROM feedbacks WHERE response_message != ''"
						+ " AND response_viewed_status = 0");
			} catch (Exception e) {
				Log.e(TAG, "Exception while counting unread responses :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Marks the response to a feedback viewed now.
	 */
	public void updateResponseViewedStatus(int feedbackID) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("response_viewed_status", 1);
				values.put("response_viewed_time", ApertainUtil.getCurrentTimeMillis());
				getWritableDatabase().update("feedbacks", values, "feedback_id = ?", new String[] { "" + feedbackID });
			} catch (Exception e) {
				Log.e(TAG, "Exception while updating response viewed status :: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the newest feedbacks, at most limit, oldest of them first
	 */
	public List<FeedbackInfo> getLatestFeedbacks(int limit) {
		List<FeedbackInfo> toRet = null;
		synchronized (LOCK) {
			// Reads newest first so that LIMIT keeps the newest rows: IDs 1 to 10 with limit 3
			// give 10, 9, 8. A limit of 0 gives none, and a negative limit gives all.
			toRet = readFeedbacks(null, null, "feedback_id DESC", "" + limit);
		}
		// readFeedbacks always returns a list, never null, so the reversal works even after a
		// failed read and turns 10, 9, 8 into 8, 9, 10.
		Collections.reverse(toRet);
		return toRet;
	}

	/**
	 * @return the feedbacks older than feedbackID, at most limit, newest first
	 */
	public List<FeedbackInfo> getPreviousFeedbacks(int feedbackID, int limit) {
		List<FeedbackInfo> toRet = null;
		synchronized (LOCK) {
			// Unlike getLatestFeedbacks, the result stays newest first: feedbackID 10 with limit 3
			// gives 9, 8, 7.
			toRet = readFeedbacks("feedback_id < ?", new String[] { "" + feedbackID }, "feedback_id DESC", "" + limit);
		}
		return toRet;
	}

	/**
	 * @return the ID of the oldest stored feedback, 0 when none is stored
	 */
	public int getFirstFeedbackID() {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				// IFNULL turns the NULL that MIN gives for an empty table into 0.
				toRet = (int) queryLong("SELECT IFNULL(MIN(feedback_id), 0) FROM feedbacks");
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading first feedback id :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * @return the message of the feedback a response with this ID answers, "" when none is stored
	 */
	public String getPreviousFeedbackMessage(int feedbackID) {
		String toRet = "";
		// Locking happens inside getUserFeedBackInfo. A missing or unreadable feedback falls back
		// to "".
		FeedbackInfo feedbackInfo = getUserFeedBackInfo(feedbackID);
		if (feedbackInfo != null) {
			toRet = feedbackInfo.getFeedbackMessage();
		}
		return toRet;
	}

	/**
	 * @return the number of stored feedbacks
	 */
	public int getFeedBacksCount() {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				toRet = (int) queryLong("SELECT COUNT(*) FROM feedbacks");
			} catch (Exception e) {
				Log.e(TAG, "Exception while counting feedbacks :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	/**
	 * Stores the feedbacks the server lists (list-all-feedback), as delivered, with the response
	 * each one has. Rows are matched by feedbackID, so a feedback stored before is completed, not
	 * doubled, and pages can come in any order (firstRequestFinished: later page, same handling).
	 */
	public void insertFeedback(JSONArray feedbacks, boolean firstRequestFinished) {
		synchronized (LOCK) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < feedbacks.length(); i++) {
					JSONObject feedback = feedbacks.optJSONObject(i);
					// Entries that are not objects are skipped, as are those whose feedbackID is
					// missing, not a number, or not above 0. optString gives "" for a missing key,
					// which parses to 0.
					int feedbackID = feedback == null ? 0 : parseInt(feedback.optString("feedbackID"));
					if (feedbackID <= 0) {
						continue;
					}
					String[] idArgs = new String[] { "" + feedbackID };
					long postedTime = parseLong(feedback.optString("feedbackPostedTime"));
					// Inside the transaction, the count sees rows inserted earlier in this loop.
					// An ID repeated within one array is therefore inserted once and then handled
					// as an existing row.
					if (queryLong("SELECT COUNT(*) FROM feedbacks WHERE feedback_id = ?", idArgs[0]) == 0) {
						FeedbackInfo feedbackInfo = new FeedbackInfo();
						feedbackInfo.setFeedbackID(feedbackID);
						feedbackInfo.setUserName(feedback.optString("userName"));
						feedbackInfo.setMailID(feedback.optString("userEMail"));
						feedbackInfo.setVersionCode(feedback.optString("versionCode"));
						feedbackInfo.setDeviceID(feedback.optString("deviceID"));
						feedbackInfo.setPackageName(feedback.optString("packageName"));
						feedbackInfo.setFeedbackMessage(feedback.optString("feedback"));
						feedbackInfo.setFeedbackPostedTime(postedTime);
						// A feedback first seen in the server's list counts as delivered, with its
						// posted time as the delivery time.
						feedbackInfo.setFeedbackDeliveredStatus(1);
						feedbackInfo.setFeedbackDeliveredTime(postedTime);
						db.insert("feedbacks", null, toValues(feedbackInfo));
					} else {
						ContentValues delivered = new ContentValues();
						delivered.put("feedback_delivered_status", 1);
						delivered.put("feedback_delivered_time", ApertainUtil.getCurrentTimeMillis());
						// The delivered status = 0 guard keeps the earlier delivery time of a row
						// already marked delivered.
						db.update("feedbacks", delivered, "feedback_id = ? AND feedback_delivered_status = 0", idArgs);
					}
					ContentValues viewed = new ContentValues();
					// The viewed fields always follow the server, and a missing value writes 0
					// over what was stored.
					viewed.put("feedback_viewed_status", parseInt(feedback.optString("feedbackViewedStatus")));
					viewed.put("feedback_viewed_time", parseLong(feedback.optString("feedbackViewedTime")));
					db.update("feedbacks", viewed, "feedback_id = ?", idArgs);
					String response = feedback.optString("response");
					if (response.length() > 0) {
						ContentValues values = new ContentValues();
						values.put("response_message", response);
						values.put("responded_time", parseLong(feedback.optString("responseUpdatedTime")));
						values.put("responded_by", feedback.optString("responseAuthor"));
						values.put("response_received_time", ApertainUtil.getCurrentTimeMillis());
						values.put("response_viewed_status", 0);
						// The response_message = '' guard stores only the first response. A later,
						// different response to the same ID is ignored, and the received time
						// stays the time of first arrival.
						db.update("feedbacks", values, "feedback_id = ? AND response_message = ''", idArgs);
					}
				}
				// An exception before this point rolls back the whole array, including the entries
				// handled before the failure.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Exception while storing listed feedbacks :: " + e.getMessage(), e);
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/* ---------------------------------------------------------------- all */

	/**
	 * Empties every table.
	 */
	public void clearAllValuesFromDb() {
		synchronized (LOCK) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				db.beginTransaction();
				for (String table : TABLES) {
					// key_values is among TABLES, so this also drops the configuration, session
					// counter and reset time. Afterwards the config getters read 0 and
					// getAppResetTime falls back to the install time.
					db.delete(table, null, null);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Exception while clearing the database :: " + e.getMessage(), e);
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/* ---------------------------------------------------------------- helpers */

	private long queryLong(String sql, String... args) {
		// No catch here, so an exception goes to the locked caller's catch. An empty result gives
		// 0.
		long toRet = 0;
		Cursor cursor = null;
		try {
			// getWritableDatabase returns the helper's open database, so inside a running
			// transaction these reads see its uncommitted writes.
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				toRet = cursor.getLong(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return toRet;
	}

	private String readValue(String name) {
		String toRet = "";
		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery("SELECT value FROM key_values WHERE name = ?",
					new String[] { nz(name) });
			if (cursor.moveToFirst()) {
				// A NULL value also reads as "", so a stored null and a missing key look the same
				// to callers.
				toRet = nz(cursor.getString(0));
			}
		} finally {
			closeCursor(cursor);
		}
		return toRet;
	}

	private void writeValue(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", nz(name));
		// The value is not passed through nz, so a null is stored as SQL NULL.
		values.put("value", value);
		getWritableDatabase().insertWithOnConflict("key_values", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private int getConfigValue(String name) {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				// Goes through parseInt, so "3 " gives 3, while "2.5", "" and a missing key give
				// 0.
				toRet = parseInt(readValue(name));
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading configuration " + name + " :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	private String currentSessionID() {
		String toRet = null;
		Cursor cursor = null;
		try {
			// Returns null on an empty table, and updateAppSessionTime then does nothing.
			cursor = getWritableDatabase().rawQuery("SELECT session_id FROM sessions ORDER BY rowid DESC LIMIT 1", null);
			if (cursor.moveToFirst()) {
				toRet = cursor.getString(0);
			}
		} finally {
			closeCursor(cursor);
		}
		return toRet;
	}

	private int countXp(String eventName, int xpType) {
		int toRet = 0;
		synchronized (LOCK) {
			try {
				// A null or empty name counts every event of the given type.
				if (nz(eventName).length() > 0) {
					toRet = (int) queryLong("SELECT COUNT(*) FROM user_xp WHERE xp_type = ? AND event_name = ?",
							"" + xpType, eventName);
				} else {
					toRet = (int) queryLong("SELECT COUNT(*) FROM user_xp WHERE xp_type = ?", "" + xpType);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception while counting experiences :: " + e.getMessage(), e);
			}
		}
		return toRet;
	}

	private void deleteForEvent(String table, String eventName, String condition) {
		synchronized (LOCK) {
			try {
				String where = condition;
				String[] args = null;
				if (nz(eventName).length() > 0) {
					where = (condition == null ? "" : condition + " AND ") + "event_name = ?";
					args = new String[] { eventName };
				}
				getWritableDatabase().delete(table, where, args);
			} catch (Exception e) {
				Log.e(TAG, "Exception while resetting counts of " + table + " :: " + e.getMessage(), e);
			}
		}
	}

	private List<Integer> readFeedbackIDs(String selection) {
		List<Integer> toRet = new ArrayList<Integer>();
		synchronized (LOCK) {
			Cursor cursor = null;
			try {
				// Selections come only from fixed strings, with no arguments. feedback_id
				// ascending is oldest first, since newFeedBackId hands out increasing IDs.
				cursor = getWritableDatabase().query("feedbacks", new String[] { "feedback_id" }, selection, null, null,
						null, "feedback_id");
				while (cursor.moveToNext()) {
					toRet.add(cursor.getInt(0));
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception while reading feedback ids :: " + e.getMessage(), e);
			} finally {
				closeCursor(cursor);
			}
		}
		return toRet;
	}

	private List<FeedbackInfo> readFeedbacks(String selection, String[] args, String orderBy, String limit) {
		List<FeedbackInfo> toRet = new ArrayList<FeedbackInfo>();
		Cursor cursor = null;
		try {
			// A null column list selects every column, which the getColumnIndexOrThrow lookups
			// below rely on. A missing column throws into the catch, and the rows already read are
			// still returned.
			cursor = getWritableDatabase().query("feedbacks", null, selection, args, null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				FeedbackInfo info = new FeedbackInfo();
				info.setFeedbackID(cursor.getInt(cursor.getColumnIndexOrThrow("feedback_id")));
				info.setDeviceID(nz(cursor.getString(cursor.getColumnIndexOrThrow("device_id"))));
				info.setUserName(nz(cursor.getString(cursor.getColumnIndexOrThrow("user_name"))));
				info.setMailID(nz(cursor.getString(cursor.getColumnIndexOrThrow("mail_id"))));
				info.setVersionCode(nz(cursor.getString(cursor.getColumnIndexOrThrow("version_code"))));
				info.setVersionName(nz(cursor.getString(cursor.getColumnIndexOrThrow("version_name"))));
				info.setPackageName(nz(cursor.getString(cursor.getColumnIndexOrThrow("package_name"))));
				info.setFeedbackMessage(nz(cursor.getString(cursor.getColumnIndexOrThrow("feedback_message"))));
				info.setFeedbackPostedTime(cursor.getLong(cursor.getColumnIndexOrThrow("feedback_posted_time")));
				info.setFeedbackDeliveredStatus(cursor.getInt(cursor.getColumnIndexOrThrow("feedback_delivered_status")));
				info.setFeedbackDeliveredTime(cursor.getLong(cursor.getColumnIndexOrThrow("feedback_delivered_time")));
				info.setFeedbackViewedStatus(cursor.getInt(cursor.getColumnIndexOrThrow("feedback_viewed_status")));
				info.setFeedbackViewedTime(cursor.getLong(cursor.getColumnIndexOrThrow("feedback_viewed_time")));
				info.setResponseMessage(nz(cursor.getString(cursor.getColumnIndexOrThrow("response_message"))));
				info.setRespondedTime(cursor.getLong(cursor.getColumnIndexOrThrow("responded_time")));
				info.setRespondedBy(nz(cursor.getString(cursor.getColumnIndexOrThrow("responded_by"))));
				info.setResponseReceivedTime(cursor.getLong(cursor.getColumnIndexOrThrow("response_received_time")));
				info.setResponseViewedStatus(cursor.getInt(cursor.getColumnIndexOrThrow("response_viewed_status")));
				info.setResponseViewedTime(cursor.getLong(cursor.getColumnIndexOrThrow("response_viewed_time")));
				info.setReplySentStatus(cursor.getInt(cursor.getColumnIndexOrThrow("reply_sent_status")));
				toRet.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while reading feedbacks :: " + e.getMessage(), e);
		} finally {
			closeCursor(cursor);
		}
		return toRet;
	}

	private static ContentValues toValues(FeedbackInfo info) {
		ContentValues values = new ContentValues();
		// Only the identity, posting and delivery columns are set. insertUserFeedback and
		// insertFeedback rely on every other column taking its table default on insert.
		values.put("feedback_id", info.getFeedbackID());
		values.put("device_id", info.getDeviceID());
		values.put("user_name", info.getUserName());
		values.put("mail_id", info.getMailID());
		values.put("version_code", info.getVersionCode());
		values.put("version_name", info.getVersionName());
		values.put("package_name", info.getPackageName());
		values.put("feedback_message", info.getFeedbackMessage());
		values.put("feedback_posted_time", info.getFeedbackPostedTime());
		values.put("feedback_delivered_status", info.getFeedbackDeliveredStatus());
		values.put("feedback_delivered_time", info.getFeedbackDeliveredTime());
		return values;
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private static String nz(String value) {
		// IDs, names and messages pass through this before storing and lookup, so a null is always
		// stored and matched as "".
		return value == null ? "" : value;
	}

	private static int parseInt(String value) {
		int toRet = 0;
		try {
			// " 42 " gives 42. "", "2.5" and "9999999999" (beyond int) throw NumberFormatException
			// and give 0.
			toRet = Integer.parseInt(nz(value).trim());
		} catch (NumberFormatException e) {
			toRet = 0;
		}
		return toRet;
	}

	private static long parseLong(String value) {
		long toRet = 0;
		try {
			// Same rule for long: " 61000 " gives 61000, while "" or text gives 0.
			toRet = Long.parseLong(nz(value).trim());
		} catch (NumberFormatException e) {
			toRet = 0;
		}
		return toRet;
	}
}
