/*
 * Checks when and how the rating prompts appear, using a BackendStub whose configuration each test
 * tailors through start. start turns every rule off, applies the test's pairs, starts the server,
 * inits the factory and waits until the configuration is in ApertainDB; the rule checks are only
 * meaningful after that. Prompts are inspected through Robolectric's latest PopupWindow, which the
 * helpers search, read and click. Static library state (the shown-in-session flag, the store page
 * URL and the factory customisation) is reset around each test so that tests don't affect each
 * other.
 */
package com.bradenor.apertain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.service.UploadService;
import com.bradenor.apertain.ui.ResumableActivity;
import com.bradenor.apertain.util.ApertainUtil;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

/**
 * The rating prompts as a host app reaches them: when they show (the rules of
 * ApertainUtil.canShowApertainLoveUI / canShowApertainFeedbackUi on the configuration init fetches
 * from the stand-in), the love → rating → feedback flow, the offline rating, the customisation.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingFlowTest {

	/**
	 * A single event name is used both for logging XP and for checking rules, so the counts the
	 * helpers log are the ones the rules read.
	 */
	private static final String EVENT = "LevelCompleted";

	/**
	 * The original static store URL, kept so tearDown can restore it after tests that point it at
	 * a local port.
	 */
	private static final String STORE_PAGE = ApertainUtil.STORE_PAGE_URL;

	private Activity activity;

	private Apertain apertain;

	private BackendStub server;

	@Before
	public void setUp() throws Exception {
		// The activity is built before start because start inits with it; the ResumableHost test
		// replaces it before calling start.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Static and never cleared by the library: a test that showed the prompt would silence the rest.
		Field shown = Apertain.class.getDeclaredField("ratingPromptAlreadyShownInSession");
		shown.setAccessible(true);
		// The field is static, so it is set with a null target.
		shown.setBoolean(null, false);
	}

	@After
	public void tearDown() {
		ApertainFactory.destroyApertainInstance(activity);
		TestServer.stop();
		ApertainUtil.STORE_PAGE_URL = STORE_PAGE;
	}

	/**
	 * Starts the stand-in with the default configuration, every prompt rule off and the relations
	 * neither OR nor AND, changed by the given key/value pairs; inits as a host app does and waits
	 * until init has stored the configuration.
	 */
	private void start(String... changes) throws Exception {
		// The path is relative, so the tests must run from the directory that holds stubs/.
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json")),
				StandardCharsets.UTF_8));
		// Zero counts switch each rule off; the relation tests use "0" for OR and "1" for AND, so
		// "2" is neither.
		String[] off = { "noOfDays", "0", "noOfSessions", "0", "noOfSignificantEvents", "0", "noOfNegativeXp", "0",
				"sessionRelation", "2", "significantEventsRelation", "2" };
		// The defaults go first and the test's pairs second, so a pair such as noOfSessions "2"
		// overrides the zero; an odd number of arguments would make the pairs[i + 1] read throw.
		for (String[] pairs : new String[][] { off, changes })
			for (int i = 0; i < pairs.length; i += 2)
				config.put(pairs[i], pairs[i + 1]);
		server = TestServer.start(config.toString());
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		apertain = ApertainFactory.getApertainInstance(activity);
		// Apertain's UI and trackers are static and may hold an earlier test's activity.
		apertain.destroy();
		// Polls the stored noOfSessions until it equals the configured string, which marks the
		// fetched configuration as stored; the other keys are taken to arrive in the same store.
		TestServer.await(() -> db(h -> h.getValueFromDB("noOfSessions")).equals(config.optString("noOfSessions")));
	}

	private <T> T db(Function<ApertainDB, T> use) {
		// A fresh handler is opened and closed on every call, so lambdas that await polls
		// repeatedly leave no handles open.
		ApertainDB handler = new ApertainDB(activity);
		T toRet = use.apply(handler);
		handler.close();
		return toRet;
	}

	private void rated(boolean done) {
		db(h -> {
			// Sets the RATE_APP status directly, which lets a test mark the app rated or unrated
			// for this version without going through the store flow.
			h.updateRatingStatus(ApertainUtil.RATE_APP, done);
			return null;
		});
	}

	private void positive(int count) {
		for (int i = 0; i < count; i++)
			Apertain.logUserXp(activity, EVENT, Apertain.POSITIVEXP);
	}

	private void sessions(int count) {
		for (int i = 0; i < count; i++)
			Apertain.startSession(activity);
	}

	private void installedDaysAgo(int days) {
		// The long literal keeps the arithmetic from overflowing: 25 days is 2,160,000,000 ms,
		// which is more than an int holds.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime =
				System.currentTimeMillis() - days * 24L * 3600 * 1000;
	}

	private int loveRule() {
		// Returns a rule code that the tests compare with Apertain's constants.
		return ApertainUtil.canShowApertainLoveUI(activity, EVENT);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Whether the latest popup shows and holds this view (its prompt). */
	private static boolean showing(int id) {
		// Null when no popup has been created yet and not showing after dismiss; the id check
		// tells which prompt fills the popup, since each prompt has its own buttons.
		return popup() != null && popup().isShowing() && popup().getContentView().findViewById(id) != null;
	}

	private static void click(int id) {
		// Asserting first makes a wrong prompt fail here instead of with a NullPointerException on
		// a missing view.
		assertTrue(showing(id));
		popup().getContentView().findViewById(id).performClick();
	}

	private static String text(int id) {
		return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
	}

	private static View view(int id) {
		return popup().getContentView().findViewById(id);
	}

	/* ------------------------------------------------------------------ when the prompts show */

	@Test
	public void ratingFlowShowsThePromptOnceASessionWithTheCodeOfTheConditionMet() throws Exception {
		start("noOfSessions", "2");
		sessions(2);
		// noOfSessions is the only rule switched on, and two sessions meet it, so the sessions
		// code comes back and the love prompt shows.
		assertEquals(Apertain.SESSIONS_CONDITION_MET, apertain.showRatingFlowIfConditionsAreMet(EVENT));
		assertTrue(showing(R.id.apertain_love_popup_yes_button));
		PopupWindow prompt = popup();
		// Dismissing leaves the app unrated, so the only thing that refuses the second call is the
		// once-per-session flag.
		prompt.dismiss();

		sessions(2);
		assertEquals(Apertain.RATING_PROMPT_ALREADY_SHOWN, apertain.showRatingFlowIfConditionsAreMet(EVENT));
		// The same popup object shows that no new prompt was created.
		assertSame(prompt, popup());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void ratingFlowAnswers1WhenRatedForThisVersionAnd7Offline() throws Exception {
		start("noOfSessions", "2");
		sessions(2);
		// Being rated for this version is refused with the same code as a prompt already shown.
		rated(true);
		assertEquals(Apertain.RATING_PROMPT_ALREADY_SHOWN, apertain.showRatingFlowIfConditionsAreMet(EVENT));
		rated(false);
		// The rating is cleared first, so a null active network is the only thing blocking; the
		// null popup afterwards shows no prompt was ever created in this test.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Apertain.NO_INTERNET_CONNECTION, apertain.showRatingFlowIfConditionsAreMet(EVENT));
		assertNull(popup());
	}

	@Test
	public void feedbackAndLovePromptsShowWhenTheirConditionsAreMet() throws Exception {
		start("noOfNegativeXp", "2");
		Apertain.logUserXp(activity, EVENT, Apertain.NEGATIVEXP);
		// A single negative XP is below the threshold of 2, so nothing shows; the second one
		// reaches it.
		assertFalse(apertain.showFeedbackUiIfConditionsAreMet(EVENT));
		assertNull(popup());
		Apertain.logUserXp(activity, EVENT, Apertain.NEGATIVEXP);
		assertTrue(apertain.showFeedbackUiIfConditionsAreMet(EVENT));
		assertTrue(showing(R.id.apertain_feedback_popup_yes_button));
		popup().dismiss();
		// Shown: the count starts again.
		assertFalse(ApertainUtil.canShowApertainFeedbackUi(activity, EVENT));

		// A count of 9 shows nothing, and the latest popup is still the dismissed feedback prompt;
		// a count of 10 shows the love prompt for "positive" and the feedback prompt for
		// "negative".
		apertain.showUiIfConditionsAreMet(9, "positive");
		assertFalse(popup().isShowing());
		apertain.showUiIfConditionsAreMet(10, "positive");
		assertTrue(showing(R.id.apertain_love_popup_yes_button));
		apertain.showUiIfConditionsAreMet(10, "negative");
		assertTrue(showing(R.id.apertain_feedback_popup_yes_button));
	}

	@Test
	public void orRelationsTurnAnyConditionMetInto5() throws Exception {
		start("noOfSessions", "2", "sessionRelation", "0", "significantEventsRelation", "0");
		sessions(2);
		// With both relations set to OR, sessions alone meeting their rule gives the relation code
		// instead of the sessions code.
		assertEquals(Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET, loveRule());
	}

	@Test
	public void andRelationsNeedMoreThanOneConditionFor5() throws Exception {
		start("noOfSessions", "2", "sessionRelation", "1", "significantEventsRelation", "1");
		sessions(2);
		// With both relations set to AND, only one condition is met, so the answer falls back to
		// the sessions code.
		assertEquals(Apertain.SESSIONS_CONDITION_MET, loveRule());
	}

	@Test
	public void sessionRelationAndJoinsDaysAndSessionsOrEvents() throws Exception {
		start("noOfSessions", "2", "noOfSignificantEvents", "2", "sessionRelation", "1",
				"significantEventsRelation", "0");
		sessions(2);
		// After two sessions the answer is the sessions code; after two positive events as well,
		// it becomes the relation code.
		assertEquals(Apertain.SESSIONS_CONDITION_MET, loveRule());
		positive(2);
		assertEquals(Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET, loveRule());
	}

	@Test
	public void eventRelationAndJoinsSessionsAndEventsOrDays() throws Exception {
		start("noOfDays", "2", "noOfSessions", "2", "sessionRelation", "0", "significantEventsRelation", "1");
		installedDaysAgo(3);
		sessions(1);
		// Installed three days ago meets noOfDays 2 while one session is short of 2, and the
		// answer is the relation code; after two more sessions (three in all) it turns into the
		// sessions code.
		assertEquals(Apertain.RELATION_BETWEEN_THE_CONDITIONS_MET, loveRule());
		sessions(2);
		assertEquals(Apertain.SESSIONS_CONDITION_MET, loveRule());
	}

	/* ------------------------------------------------------------------ the prompt flow */

	@Test
	public void yesLeadsToTheRatingScreenWhoseRateNowOpensTheStoreWhenItsPageAnswers() throws Exception {
		start();
		// Points the store page check at the server's records endpoint so it gets an answer; the
		// package id is appended after the trailing "id=".
		ApertainUtil.STORE_PAGE_URL = "http://127.0.0.1:" + server.getPort() + "/operator/records?kind=apps&id=";
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.applicationInfo = new ApplicationInfo();
		store.activityInfo.packageName = store.activityInfo.applicationInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		// A store activity is registered for the market intent, so the Rate now click resolves and
		// Robolectric records the started activity.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);

		apertain.showRatingPrompt();
		click(R.id.apertain_love_popup_yes_button);
		click(R.id.apertain_rating_popup_rate_now_button);
		// The app is marked rated in the background once the page check is answered, so the test
		// polls for it.
		TestServer.await(() -> ApertainUtil.isAppRatedForCurrentVersion(activity));
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void remindLaterAndNoThanksLeaveTheAppUnratedAndNoThanksAsksForFeedback() throws Exception {
		start();
		// The rating is set before each show, so the assertFalse checks show that Remind later and
		// No thanks both clear it.
		rated(true);
		apertain.showRatingUI();
		click(R.id.apertain_rating_popup_rate_later_button);
		assertFalse(popup().isShowing());
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));

		rated(true);
		apertain.showRatingUI();
		click(R.id.apertain_rating_popup_no_thanks_button);
		assertTrue(showing(R.id.apertain_feedback_popup_yes_button));
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));
	}

	@Test
	public void noLeadsToTheFeedbackScreenUnlessTheHostTurnedItOff() throws Exception {
		start();
		apertain.showRatingPrompt();
		click(R.id.apertain_love_popup_no_button);
		assertTrue(showing(R.id.apertain_feedback_popup_yes_button));
		popup().dismiss();

		// With APT_SHOW_FEEDBACK_UI false, No closes the love prompt without opening another; the
		// latest popup still holds the love buttons, so no feedback popup replaced it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("APT_SHOW_FEEDBACK_UI", false).commit();
		apertain.showRatingPrompt();
		click(R.id.apertain_love_popup_no_button);
		assertFalse(popup().isShowing());
		assertNotNull(view(R.id.apertain_love_popup_no_button));
	}

	/** A host that counts the library's calls to resume it. */
	public static class ResumableHost extends Activity implements ResumableActivity {
		/**
		 * Counts how often the library resumes the host.
		 */
		int resumed;

		public void resumeActivity() {
			resumed++;
		}

		public void pauseActivity() {
		}
	}

	@Test
	public void noThanksWithTheFeedbackPromptTurnedOffResumesTheHost() throws Exception {
		// The activity is replaced before start, so init and the prompts run on the ResumableHost.
		activity = Robolectric.buildActivity(ResumableHost.class).setup().get();
		start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("APT_SHOW_FEEDBACK_UI", false).commit();
		apertain.showRatingPrompt();
		click(R.id.apertain_love_popup_yes_button);
		click(R.id.apertain_rating_popup_no_thanks_button);
		assertFalse(popup().isShowing());
		// Exactly one resume is expected for the No thanks click.
		assertEquals(1, ((ResumableHost) activity).resumed);
	}

	@Test
	public void unreachableStorePageOpensTheOfflineFormWhoseRatingIsStoredThenUploaded() throws Exception {
		start();
		// Binds a free loopback port and closes the socket on leaving the block, so the URL points
		// at a port with nothing listening and the page check fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ApertainUtil.STORE_PAGE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/store?id=";
		}
		apertain.showRatingUI();
		click(R.id.apertain_rating_popup_rate_now_button);
		// The offline form appears only after the failed check, in the background.
		TestServer.await(() -> showing(R.id.apertain_offline_rating_popup_submit));
		((RatingBar) view(R.id.apertain_offline_rating_popup_setRating)).setRating(3);
		((EditText) view(R.id.apertain_offline_rating_popup_title_edittext)).setText("Nice");
		((EditText) view(R.id.apertain_offline_rating_popup_desc_edittext)).setText("Fun levels");
		click(R.id.apertain_offline_rating_popup_submit);
		assertFalse(popup().isShowing());
		// Submitting stores the rating but doesn't mark the app rated.
		assertFalse(ApertainUtil.isAppRatedForCurrentVersion(activity));

		// Running the upload service's start command sends the stored offline rating to the
		// server.
		Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		TestServer.await(() -> server.records("offlineRatings").size() == 1);
		Map<String, Object> rating = server.records("offlineRatings").get(0);
		// The stars arrive as a JSON number, which is read back as a Long.
		assertEquals(3L, rating.get("stars"));
		assertEquals("Nice", rating.get("title"));
		assertEquals("Fun levels", rating.get("description"));
		// The -1 default keeps a missing count from passing; the stored count drops to 0 once the
		// upload is answered.
		TestServer.await(() -> db(h -> h.getOfflineRatingDataToBeUploaded().optInt("offlineRatingCount", -1)) == 0);
	}

	/* ------------------------------------------------------------------ customisation */

	@Test
	public void factorySettersChangeTheShownPromptsAndIgnoreOtherDialogTypes() throws Exception {
		start();
		// The display width is the base for the percentage widths checked below.
		int width = ApertainUtil.GetDisplayWidth(activity.getWindowManager().getDefaultDisplay());
		ApertainFactory.setTextResource(1, "LoveDialogYes", R.string.apertain_send);
		ApertainFactory.setBackgroundColor(1, "LoveDialogYes", "ff0000");
		// The prompt adds the '#' itself: this one is invalid.
		ApertainFactory.setBackgroundColor(1, "LoveDialogNo", "#00ff00");
		ApertainFactory.setBackgroundResource(2, "ThankYouDialogRateApp", R.drawable.apertain_gray_button_bg);
		// The assertions show types 1, 2 and 3 reach the love, rating and feedback prompts, while
		// the type 4 and type 0 calls leave the No text and the 85% love width untouched.
		ApertainFactory.setDialogWidth(3, 50);
		ApertainFactory.setTextResource(4, "LoveDialogNo", R.string.apertain_send);
		ApertainFactory.setDialogWidth(0, 50);
		try {
			apertain.showRatingPrompt();
			assertEquals(activity.getString(R.string.apertain_send), text(R.id.apertain_love_popup_yes_button_text));
			assertEquals(Color.RED, ((ColorDrawable) view(R.id.apertain_love_popup_yes_button).getBackground()).getColor());
			assertEquals(activity.getString(R.string.apertain_no), text(R.id.apertain_love_popup_no_button_text));
			// The invalid colour leaves the No button on the gray_button_bg resource.
			assertEquals(R.drawable.apertain_gray_button_bg,
					shadowOf(view(R.id.apertain_love_popup_no_button).getBackground()).getCreatedFromResId());
			assertEquals(width * 85 / 100, view(R.id.apertain_love_popup_content).getLayoutParams().width);

			apertain.showRatingUI();
			assertEquals(R.drawable.apertain_gray_button_bg,
					shadowOf(view(R.id.apertain_rating_popup_rate_now_button).getBackground()).getCreatedFromResId());

			apertain.showFeedbackUI();
			assertEquals(width * 50 / 100, view(R.id.apertain_feedback_popup_content).getLayoutParams().width);
		} finally {
			// The static customisations are reset to 0 or null even if an assertion fails, so
			// later tests see the default prompts.
			ApertainFactory.setTextResource(1, "LoveDialogYes", 0);
			ApertainFactory.setBackgroundColor(1, "LoveDialogYes", null);
			ApertainFactory.setBackgroundColor(1, "LoveDialogNo", null);
			ApertainFactory.setBackgroundResource(2, "ThankYouDialogRateApp", 0);
			ApertainFactory.setDialogWidth(3, 0);
		}
	}
}
