/*
 * Exercises the library's network side against a BackendStub: init, device and app registration,
 * conversation sync after data loss, the once-a-day configuration fetch, and the static URL
 * settings. setUp clears the static fields of the factory and of Apertain through reflection
 * before starting the server, so each test's first init behaves as in a new process. Requests run
 * on AsyncTask, so a test either polls with TestServer.await for a visible result or drains the
 * serial executor when it must show that nothing happened.
 */
package com.bradenor.apertain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.db.FeedbackInfo;
import com.bradenor.apertain.device.DeviceAppRegistration;
import com.bradenor.apertain.device.RegistrationContextCallback;
import com.bradenor.apertain.util.BlowfishEncryption;
import com.bradenor.apertain.util.ApertainUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

/**
 * The link to the server: init, registration and conversation sync, configuration fetch and the
 * server settings, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

	private BackendStub server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		newProcess();
		server = TestServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** The static state of the factory and of Apertain as a new process has it. */
	private static void newProcess() throws Exception {
		// With the flags cleared, init runs its session start, registration and initialisation
		// steps again.
		for (String name : new String[] { "_sessionStarted", "_appRegistered", "_appInitialized" }) {
			set(ApertainFactory.class, name, false);
		}
		set(ApertainFactory.class, "_apertainObjects", null);
		set(Apertain.class, "sessionTracker", null);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Every field reset here is static, so the target is null.
		field.set(null, value);
	}

	private <T> T db(Function<ApertainDB, T> read) {
		ApertainDB db = new ApertainDB(activity);
		T toRet = read.apply(db);
		db.close();
		return toRet;
	}

	/** Waits until every request already handed to AsyncTask is answered. */
	private static void drain() {
		AtomicBoolean done = new AtomicBoolean();
		// The marker task runs only after every task already queued on the serial executor, so
		// once done flips, the earlier requests have finished; tasks queued later aren't covered.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestServer.await(done::get);
	}

	private Apertain initApp() throws Exception {
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		// Waits for both the registered flag and the device record before handing out the
		// instance.
		TestServer.await(() -> ApertainFactory.isAppRegistered() && server.records("devices").size() == 1);
		return ApertainFactory.getApertainInstance(activity);
	}

	/** Feedbacks the user sends, uploaded; then the app's data is cleared, as a reinstall does. */
	private void sendFeedbacksThenClearData(Apertain apertain, int count) {
		db(db -> {
			for (int i = 1; i <= count; i++) {
				// The messages are numbered from 1, so feedback i holds "Message i", as the later
				// reads of ids 1 and 101 expect.
				db.insertUserFeedback("Message " + i);
			}
			return null;
		});
		apertain.uploadFeedbacksMessages();
		TestServer.await(() -> server.records("feedbacks").size() == count);
		// Draining after the count arrives lets the reply handling finish before the data is
		// cleared.
		drain();
		apertain.clearApertainDb();
		assertEquals(0, (int) db(ApertainDB::getFeedBacksCount));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void initStartsTheSessionStoresIdsFetchesConfigurationAndRegisters() throws Exception {
		Apertain apertain = initApp();
		// 5 is the session count in stubs/config.json, and its arrival marks the fetch as done.
		TestServer.await(() -> db(ApertainDB::getAppConfigSessionCount) == 5);

		// init itself counts one session.
		assertEquals(1, (int) db(ApertainDB::getNoOfSessions));
		assertEquals(TestServer.APP_ID, db(db -> db.getValueFromDB("appUniqueID")));
		assertEquals("sig", db(db -> db.getValueFromDB("userAppSignature")));
		// The rules read the stand-in's configuration (stubs/config.json).
		assertEquals(3, (int) db(ApertainDB::getAppConfigNoOfDays));
		assertEquals(2, (int) db(ApertainDB::getFeedbackConfigNegExpCount));
		// The stand-in holds the device and the app.
		Map<String, Object> device = server.records("devices").get(0);
		assertEquals("sig", device.get("userAppSignature"));
		List<Map<String, Object>> apps = server.records("apps");
		assertEquals(1, apps.size());
		assertEquals(TestServer.APP_ID, apps.get(0).get("appUniqueID"));
		assertEquals("com.bradenor.apertain", apps.get(0).get("appPackageName"));
		// The device id the server paired with the app matches the one stored locally.
		assertEquals(apps.get(0).get("deviceUniqueID"), db(db -> db.getValueFromDB("deviceUniqueID")));

		// One instance per activity, until it is destroyed.
		assertNotNull(apertain);
		assertSame(apertain, ApertainFactory.getApertainInstance(activity));
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		assertNotSame(apertain, ApertainFactory.getApertainInstance(other));
		ApertainFactory.destroyApertainInstance(activity);
		assertNotSame(apertain, ApertainFactory.getApertainInstance(activity));
	}

	@Test
	public void aWrongAppIdIsRefusedAndNothingIsSent() throws Exception {
		try {
			// Changing every '0' to '1' turns the valid ID into a wrong one; the failure must name
			// the App ID, create no instance and store nothing.
			ApertainFactory.init(activity, TestServer.APP_ID.replace('0', '1'), "sig");
			fail("a wrong app ID was accepted");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("App ID"));
		}
		assertNull(ApertainFactory.getApertainInstance(activity));
		// Draining first means any request that had been queued would already have reached the
		// server.
		drain();
		assertTrue(server.records("devices").isEmpty());
		assertEquals("", db(db -> db.getValueFromDB("appUniqueID")));
	}

	@Test
	public void registrationBringsTheServersConversationBackIntoTheDb() throws Exception {
		Apertain apertain = initApp();
		sendFeedbacksThenClearData(apertain, 1);
		// Attaches a response to feedback 1 on the server, which registration is then expected to
		// bring back.
		server.reply("1", "Fixed in the next version", "Ann");

		apertain.registerDeviceAppInformation();
		TestServer.await(() -> db(ApertainDB::getFeedBacksCount) == 1);

		FeedbackInfo feedback = db(db -> db.getUserFeedBackInfo(1));
		assertEquals("Message 1", feedback.getFeedbackMessage());
		assertEquals(1, feedback.getFeedbackDeliveredStatus());
		assertEquals("Fixed in the next version", feedback.getResponseMessage());
		assertEquals("Ann", feedback.getRespondedBy());
		// The restored response counts as unread.
		assertEquals(1, (int) db(ApertainDB::getUnreadResponseCount));
	}

	@Test
	public void getAppConfigStoresTheServersConfiguration() throws Exception {
		Apertain apertain = initApp();
		// A day later, with a configuration its operator changed.
		server = TestServer.start(config("noOfDays", "9", "noOfSessions", "7", "noOfSignificantEvents", "4",
				"sessionRelation", "1", "significantEventsRelation", "1", "noOfNegativeXp", "6", "appVersionName", "2.0"));
		// Back-dates the last request so the daily limit lets getAppConfig fetch the changed
		// configuration.
		aDayPassed();

		apertain.getAppConfig();
		TestServer.await(() -> db(ApertainDB::getAppConfigSessionCount) == 7);

		assertEquals(9, (int) db(ApertainDB::getAppConfigNoOfDays));
		assertEquals(4, (int) db(ApertainDB::getAppConfigSignificantEventCount));
		assertEquals(1, (int) db(ApertainDB::getSessionRelation));
		assertEquals(1, (int) db(ApertainDB::getSignificantEventRelation));
		assertEquals(6, (int) db(ApertainDB::getFeedbackConfigNegExpCount));
		assertEquals("2.0", db(db -> db.getValueFromDB("appVersionName")));
	}

	@Test
	public void serverSettingsPointTheUrlsAtTheGivenHost() {
		Context context = RuntimeEnvironment.getApplication();
		ApertainUtil.ChangeIPAddress(context, "backend.test");
		ApertainUtil.ChangeProtocolAndPort(context, "http", "8181");
		String api = "http://backend.test:8181/api/";
		assertEquals(api + "addFeedback.apt", ApertainUtil.ADD_FEEDBACK_URL);
		assertEquals(api + "readResponse.apt", ApertainUtil.READ_RESPONSE_URL);
		assertEquals(api + "getConfig.apt", ApertainUtil.GET_APP_CONFIG_URL);
		assertEquals(api + "register-device.apt", ApertainUtil.REGISTER_DEVICE_URL);
		assertEquals(api + "register-app.apt", ApertainUtil.REGISTER_APP_URL);

		ApertainUtil.REGISTER_APP_URL = "https://elsewhere.test/api/register-app.apt";
		// Rebuilding from the stored settings overwrites the URL assigned directly above.
		ApertainUtil.refreshIpToConnect(context);
		assertEquals(api + "register-app.apt", ApertainUtil.REGISTER_APP_URL);
	}

	// ------------------------------------------------------------------ rules and error paths

	/** stubs/config.json with other values under the given keys. */
	private static String config(String... keyValues) throws Exception {
		String toRet = new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8);
		for (int i = 0; i < keyValues.length; i += 2) {
			// The pattern only matches a quoted string value written as "key": "value" with one
			// space, so a key written any other way is left unchanged without an error.
			toRet = toRet.replaceAll("\"" + keyValues[i] + "\": \"[^\"]*\"", "\"" + keyValues[i] + "\": \"" + keyValues[i + 1] + "\"");
		}
		return toRet;
	}

	private void aDayPassed() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(ApertainUtil.LAST_APP_CONFIG_REQUESTED_TIME,
				System.currentTimeMillis() - ApertainUtil.getDayInMilliSeconds(1) - 1000).commit();
	}

	@Test
	public void theConfigurationIsFetchedAtMostOnceADay() throws Exception {
		initApp();
		TestServer.await(() -> db(ApertainDB::getAppConfigSessionCount) == 5);
		// The new configuration is served, but the last request was just made; a new instance from
		// the factory still keeps the limit, so the count stays at 5.
		TestServer.start(config("noOfSessions", "7"));

		ApertainFactory.destroyApertainInstance(activity);
		ApertainFactory.getApertainInstance(activity).getAppConfig();
		drain();
		assertEquals(5, (int) db(ApertainDB::getAppConfigSessionCount));
	}

	@Test
	public void aConversationOfMoreThanAHundredFeedbacksComesBackInPages() throws Exception {
		Apertain apertain = initApp();
		// 101 feedbacks, one more than a hundred, so the conversation comes back in more than one
		// page.
		sendFeedbacksThenClearData(apertain, 101);

		apertain.registerDeviceAppInformation();
		TestServer.await(() -> db(ApertainDB::getFeedBacksCount) == 101);
		// Message 101 being restored shows that the second page was read.
		assertEquals("Message 101", db(db -> db.getUserFeedBackInfo(101)).getFeedbackMessage());
	}

	@Test
	public void anUnreachableServerStoresNothingAndRegistrationWorksLater() throws Exception {
		// With the server stopped, init's requests fail; after draining, the app is still
		// unregistered and no configuration is stored.
		TestServer.stop();
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		drain();
		assertFalse(ApertainFactory.isAppRegistered());
		assertEquals(0, (int) db(ApertainDB::getAppConfigSessionCount));

		server = TestServer.start();
		ApertainFactory.getApertainInstance(activity).registerDeviceAppInformation();
		// Registration succeeds once the server is back, without another init.
		TestServer.await(() -> ApertainFactory.isAppRegistered() && server.records("apps").size() == 1);
	}

	@Test
	public void aLabelGivenAsTextIsReadLikeALabelResource() throws Exception {
		// With labelRes 0 the label exists only as text, and initApp must still register.
		activity.getApplicationInfo().labelRes = 0;
		activity.getApplicationInfo().nonLocalizedLabel = "Apertain";
		initApp();
	}

	@Test
	public void oneRegistrationObjectRegistersTheDeviceAndThenTheApp() throws Exception {
		List<String> replies = new ArrayList<String>();
		// The callback records the replies in order; the feedback count is not used here.
		DeviceAppRegistration registration = new DeviceAppRegistration(new RegistrationContextCallback() {
			public void updateDeviceRegistered(String deviceUniqueID, int status) {
				replies.add("device " + status);
			}

			public void updateAppRegistered(int status) {
				replies.add("app " + status);
			}

			public void checkFeedBacksCount(int count) {
			}
		});
		// The same encrypted payload serves both the device call and the app call.
		String data = new BlowfishEncryption().encrypt("{}", "SECRET_KEY_PLACEHOLDER");
		registration.setDeviceInformation("device-1", data);
		registration.registerDevice();
		TestServer.await(() -> replies.size() == 1);
		// The app is registered only after the device reply, in the order the test name gives.
		registration.setAppInformation(TestServer.APP_ID, "sig", data);
		registration.registerApplication();
		TestServer.await(() -> replies.size() == 2);
		// Both registrations report status 1, device first.
		assertEquals("[device 1, app 1]", replies.toString());
	}
}
