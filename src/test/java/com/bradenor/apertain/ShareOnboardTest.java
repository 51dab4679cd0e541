/*
 * Drives the share popup, the credits text view and the onboarding card dialog under Robolectric,
 * and checks what the user sees as well as the intents or clipboard writes a tap produces. The
 * share tests install packages into the shadow package manager before calling apertain(), because
 * the panel picks its buttons from the apps that are installed. apertain() also starts the local
 * test server before init, and tearDown stops it only when a test started it. sharePopup idles the
 * main looper so the posted popup exists before it is read. The onboarding tests host the dialog
 * fragment in a FragmentActivity and move between pages with tap.
 */
package com.bradenor.apertain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradenor.apertain.ui.NewCardUIPagerAdapter;
import com.bradenor.apertain.ui.ShowUserOnboardUIFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Share panel, credits view and onboarding cards, driven as a host app drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareOnboardTest {

	/**
	 * Networks in request order; each one takes the button slot matching its position, and the
	 * slot is hidden when its app is absent.
	 */
	private static final int[] NETWORKS = {R.string.facebook, R.string.twitter, R.string.whatsapp};

	private Activity activity;
	/**
	 * Tests that never call apertain() start no server, so tearDown needs this flag to decide
	 * whether to stop one.
	 */
	private boolean serverStarted;

	/**
	 * The server starts and the library is pointed at it before the activity is built and init
	 * runs.
	 */
	private Apertain apertain() throws Exception {
		TestServer.start();
		serverStarted = true;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		return ApertainFactory.getApertainInstance(activity);
	}

	@After
	public void tearDown() {
		if (serverStarted) TestServer.stop();
	}

	/**
	 * Registers a minimal installed package whose application info carries the same name, so that
	 * lookups by package name find it.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Lets an activity of packageName answer exactly this intent. */
	private static void handles(Intent intent, String packageName) {
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = packageName;
		resolveInfo.activityInfo.name = packageName + ".Main";
		resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
		resolveInfo.activityInfo.applicationInfo.packageName = packageName;
		// The resolve info is registered for this exact intent, so an intent with a different data
		// Uri still resolves to nothing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
	}

	private static PopupWindow sharePopup() {
		// The popup is shown through the main looper, so idling first makes it available.
		shadowOf(Looper.getMainLooper()).idle();
		// The most recent popup, or null if none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int drawableRes(View view) {
		// The resource ID the button background was inflated from, which tells which logo a slot
		// shows.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void sharePanelShowsInstalledNetworksAndTapStartsThatAppsShare() throws Exception {
		install("com.twitter.android");
		install("com.whatsapp");
		apertain().showSocialSharePopupUI(NETWORKS, R.string.title, R.string.description);

		PopupWindow popup = sharePopup();
		assertTrue(popup.isShowing());
		View panel = popup.getContentView();
		View facebook = panel.findViewById(R.id.apertain_social_share_popup_button1);
		View twitter = panel.findViewById(R.id.apertain_social_share_popup_button2);
		View whatsapp = panel.findViewById(R.id.apertain_social_share_popup_button3);
		// The first network's app is not installed, so its slot is GONE.
		assertEquals(View.GONE, facebook.getVisibility());
		assertEquals(View.VISIBLE, twitter.getVisibility());
		assertEquals(R.drawable.twitter_logo, drawableRes(twitter));
		assertEquals(R.drawable.whatsapp_logo, drawableRes(whatsapp));
		// The message is the description, then a space, then the title.
		String shared = activity.getString(R.string.description) + " " + activity.getString(R.string.title);
		assertEquals(shared, ((EditText) panel.findViewById(R.id.apertain_social_share_popup_edittext)).getText().toString());

		// Tapping a slot starts a chooser that wraps an ACTION_SEND aimed at that slot's package,
		// and dismisses the popup.
		whatsapp.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(popup.isShowing());
	}

	@Test
	public void sharePanelFallsBackToEmailAndMessagingWhenNoNetworkIsInstalled() throws Exception {
		// Only email and messaging apps are installed, so none of the requested networks can be
		// offered.
		install("com.android.email");
		install("com.android.mms");
		Apertain apertain = apertain();
		// The overload with a fourth resource ID.
		apertain.showSocialSharePopupUI(NETWORKS, R.string.title, R.string.description, R.string.app_name);

		View panel = sharePopup().getContentView();
		View email = panel.findViewById(R.id.apertain_social_share_popup_button1);
		// The fallback fills slot 1 with email and slot 2 with messaging, and hides slot 3.
		assertEquals(R.drawable.email_logo, drawableRes(email));
		assertEquals(R.drawable.messaging_logo, drawableRes(panel.findViewById(R.id.apertain_social_share_popup_button2)));
		assertEquals(View.GONE, panel.findViewById(R.id.apertain_social_share_popup_button3).getVisibility());

		email.performClick();
		// The email slot opens a mailto Uri carrying a subject and the message body.
		Uri mail = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("mailto", mail.getScheme());
		assertTrue(mail.toString().contains("subject=Apertain&body="));

		// A one-entry list still offers messaging.
		apertain.showSocialSharePopupUI(new int[] {R.string.facebook}, R.string.title, R.string.description);
		View messaging = sharePopup().getContentView().findViewById(R.id.apertain_social_share_popup_button2);
		assertEquals(View.VISIBLE, messaging.getVisibility());
		assertEquals(R.drawable.messaging_logo, drawableRes(messaging));
	}

	/** Shows the panel with no URL and no text resource, and the user types the message. */
	private View sharePanelTyped(Apertain apertain, String text) {
		// Resource IDs of 0 mean the panel has no URL or text resource, so what the user types is
		// the whole message.
		apertain.showSocialSharePopupUI(NETWORKS, 0, 0);
		View panel = sharePopup().getContentView();
		((EditText) panel.findViewById(R.id.apertain_social_share_popup_edittext)).setText(text);
		return panel;
	}

	@Test
	public void twitterAndFacebookShareTheTypedTextWithNoUrlOrTextResource() throws Exception {
		install("com.facebook.katana");
		install("com.twitter.android");
		Apertain apertain = apertain();

		sharePanelTyped(apertain, "Get it now").findViewById(R.id.apertain_social_share_popup_button2).performClick();
		// The second slot starts a view intent whose "text" query parameter carries the typed
		// message.
		assertEquals("Get it now", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("text"));

		// The first slot copies the typed message to the clipboard rather than passing it in an
		// intent.
		sharePanelTyped(apertain, "Get it now").findViewById(R.id.apertain_social_share_popup_button1).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals("Get it now", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void sharePanelWithNothingToShareWithOnlyToasts() throws Exception {
		// No sharing app is installed at all.
		apertain().showSocialSharePopupUI(NETWORKS, R.string.title, R.string.description);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.no_share_option), ShadowToast.getTextOfLatestToast());
		// In that case only a toast is shown, and no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void creditsViewOpensStoreSearchOrItsWebPage() throws Exception {
		// The credits view shows the powered-by string and is tapped like a link.
		TextView credits = apertain().getJklCreditTextView();
		assertEquals(activity.getString(R.string.powered_by_jkl_tech), credits.getText().toString());
		// With activity checking on, an intent that nothing resolves cannot be started, so the
		// view has to choose a target that resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studios");
		Uri market = Uri.parse("market://search?q=pub:Sample+Studios");
		handles(new Intent(Intent.ACTION_VIEW, web), "com.example.browser");

		// Only the web search resolves, so the tap opens the web page.
		credits.performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

		handles(new Intent(Intent.ACTION_VIEW, market), "com.example.store");
		// Once the store search resolves as well, it is preferred over the web page.
		credits.performClick();
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
	}

	private static ShowUserOnboardUIFragment showCards(FragmentActivity host) {
		// The arrays have different lengths (two images, one title, three descriptions, one
		// colour), and the pager comes out with three pages, the length of the descriptions array.
		ShowUserOnboardUIFragment cards = new ShowUserOnboardUIFragment(
				new int[] {R.drawable.apt_logo, R.drawable.apt_logo},
				new int[] {R.string.title},
				new int[] {R.string.description, R.string.description, R.string.description},
				new int[] {R.color.white});
		cards.show(host.getSupportFragmentManager(), "cards");
		// Lets the dialog fragment's commit and show run.
		shadowOf(Looper.getMainLooper()).idle();
		return cards;
	}

	/** Taps, lets the page animation time pass and draws a frame, which reports the page scroll. */
	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// A second of looper time covers the page scroll animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = root.getRootView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void onboardingCardsStepThroughAndDismiss() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);

		ShowUserOnboardUIFragment cards = showCards(host);
		View root = cards.getView();
		ViewPager pager = root.findViewById(R.id.apertain_new_card_ui_slider_pager);
		LinearLayout dots = root.findViewById(R.id.apertain_new_card_ui_slider_indicator);
		TextView next = root.findViewById(R.id.next_button);
		assertEquals(3, pager.getAdapter().getCount());
		NewCardUIPagerAdapter adapter = (NewCardUIPagerAdapter) pager.getAdapter();
		// The adapter keeps the fragment it created for page 0, so both lookups return the same
		// instance.
		assertSame(adapter.getFragment(0), adapter.getRegisteredFragment(0));
		assertEquals(3, dots.getChildCount());
		// The first of the three indicator dots starts selected.
		assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(host.getString(R.string.title), ((TextView) root.findViewById(R.id.card_ui_title_text_view)).getText().toString());
		// The page background comes from the colour resource, here white.
		assertEquals(Color.WHITE, ((ColorDrawable) root.findViewById(R.id.card_ui_base_relative).getBackground()).getColor());
		// The label reads "NEXT" on every page except the last.
		assertEquals("NEXT", next.getText().toString());

		// Back is swallowed and recorded as not skipped.
		cards.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cards.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(cards.getDialog().isShowing());
		// The default here is true, so reading false proves that the back press wrote false.
		assertFalse(prefs.getBoolean("IS_SKIP_CLICKED", true));

		tap(root, R.id.next_button_relative);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// Moving on swaps the dot drawables: the new page's dot is selected and the old one is
		// not.
		assertEquals(R.drawable.nonselecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		tap(root, R.id.next_button_relative);
		assertEquals(2, pager.getCurrentItem());
		// The last page relabels the button "GOT IT" and hides skip.
		assertEquals("GOT IT", next.getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.skip_button_relative).getVisibility());

		tap(root, R.id.next_button_relative);
		// Tapping on the last page dismisses the dialog and records true, the same as skipping.
		assertNull(host.getSupportFragmentManager().findFragmentByTag("cards"));
		assertTrue(prefs.getBoolean("IS_SKIP_CLICKED", false));

		// Clearing the preferences means the skip path's own write is what gets observed.
		prefs.edit().clear().commit();
		ShowUserOnboardUIFragment again = showCards(host);
		// Skip dismisses the dialog from the first page.
		tap(again.getView(), R.id.skip_button_relative);
		assertNull(host.getSupportFragmentManager().findFragmentByTag("cards"));
		assertTrue(prefs.getBoolean("IS_SKIP_CLICKED", false));
	}

	@Test
	public void onboardingCardsShowGivenStringsAndSurviveRecreation() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The factory form takes strings instead of resource IDs; the first argument is null here,
		// and colours are given as hex strings.
		ShowUserOnboardUIFragment.newInstance(null, new String[] {"#FF0000", "#00FF00"},
				new String[] {"Hello", "World"}, new String[] {"First", "Second"})
				.show(controller.get().getSupportFragmentManager(), "cards");
		shadowOf(Looper.getMainLooper()).idle();

		// The first round checks the dialog as shown, and the second checks it after the activity
		// is recreated.
		for (int round = 0; round < 2; round++) {
			// The fragment is looked up by tag each round, because recreation restores a new
			// instance.
			View root = ((ShowUserOnboardUIFragment) controller.get().getSupportFragmentManager()
					.findFragmentByTag("cards")).getView();
			assertEquals(2, ((ViewPager) root.findViewById(R.id.apertain_new_card_ui_slider_pager)).getAdapter().getCount());
			assertEquals("Hello", ((TextView) root.findViewById(R.id.card_ui_title_text_view)).getText().toString());
			assertEquals("First", ((TextView) root.findViewById(R.id.card_ui_title_desc_view)).getText().toString());
			// "#FF0000" is parsed to Color.RED for the first page.
			assertEquals(Color.RED, ((ColorDrawable) root.findViewById(R.id.card_ui_base_relative).getBackground()).getColor());
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
