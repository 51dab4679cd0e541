/*
 * Drives the feedback popup, the support chat (as a popup, an InAppSupportActivity and an
 * InAppSupportFragment), the chat icon and pending uploads under Robolectric against TestServer's
 * BackendStub. setUp initialises the library and waits for device registration. Helpers read the
 * chat's adapter, header and bubble views, and they read ApertainDB for undelivered ids and unread
 * replies. Tests store feedback directly or send it through the UI, then wait with
 * TestServer.await until the database or server records reach the expected state. server.reply
 * attaches a team reply to a feedback id, and a refresh or poll picks it up.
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
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendStub;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.device.DeviceInfo;
import com.bradenor.apertain.ui.InAppSupportActivity;
import com.bradenor.apertain.ui.InAppSupportFragment;
import com.bradenor.apertain.ui.MessageCenterUI;
import com.bradenor.apertain.ui.ResumableActivity;
import com.bradenor.apertain.ui.messages.DiscussArrayAdapter;
import com.bradenor.apertain.util.ApertainUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feedback screen, support chat (popup, activity, fragment), chat icon with unread replies and
 * the upload of pending feedback, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {

	private BackendStub server;
	private Activity activity;
	private Apertain apertain;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An installed app has an icon (the chat's greeting shows it); Robolectric gives none.
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				activity.getDrawable(R.drawable.apt_logo));
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		apertain = ApertainFactory.getApertainInstance(activity);
		// The device registration's reply may list the server's feedbacks into the store (and
		// mark them delivered): let it settle before the test sends any.
		DeviceInfo device = new DeviceInfo(activity);
		// Polls the database until it reports this device as registered. Feedback ids in the tests
		// start at 1, so nothing the registration reply stores may arrive in the middle of a test.
		TestServer.await(() -> {
			ApertainDB db = new ApertainDB(activity);
			boolean toRet = db.isDeviceRegistered(device);
			db.close();
			return toRet;
		});
	}

	@After
	public void tearDown() {
		apertain.destroy();
		// This flag is static and is reset here, so a popup left open by one test does not affect
		// the next.
		Apertain.isInAppSupportPopupShowing = false;
		TestServer.stop();
	}

	// ------------------------------------------------------------------ helpers

	private static View popup() {
		// This is the most recent popup the application created. It must still be showing for its
		// content to be used.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	private List<Integer> undelivered() {
		ApertainDB db = new ApertainDB(activity);
		List<Integer> toRet = db.getUnDeliveredFeedbackIDs();
		db.close();
		return toRet;
	}

	private int unread() {
		ApertainDB db = new ApertainDB(activity);
		int toRet = db.getUnreadResponseCount();
		db.close();
		return toRet;
	}

	private void store(String... messages) {
		ApertainDB db = new ApertainDB(activity);
		for (String message : messages) {
			db.insertUserFeedback(message);
		}
		db.close();
	}

	private List<String> sentFeedbacks() {
		List<String> toRet = new ArrayList<>();
		for (Map<String, Object> record : server.records("feedbacks")) {
			toRet.add(String.valueOf(record.get("feedback")));
		}
		return toRet;
	}

	/** Sends one feedback through the feedback screen and waits until it is delivered. */
	private void sendThroughFeedbackScreen(String message) {
		apertain.showFeedbackUI();
		View view = popup();
		((EditText) view.findViewById(R.id.apertain_feedback_content_et)).setText(message);
		view.findViewById(R.id.apertain_feedback_popup_yes_button).performClick();
		TestServer.await(() -> undelivered().isEmpty());
	}

	private static DiscussArrayAdapter chat(View root) {
		ListView list = root.findViewById(R.id.apertain_message_center_listview);
		// The list has a header view, so ListView wraps the chat adapter in a
		// HeaderViewListAdapter, which is unwrapped here.
		return (DiscussArrayAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View header(View root) {
		ListView list = root.findViewById(R.id.apertain_message_center_listview);
		assertEquals(1, list.getHeaderViewsCount());
		// Position 0 of the wrapping adapter is the header, which the assertion requires to be the
		// only one.
		return list.getAdapter().getView(0, null, list);
	}

	/** The text of the bubble at position and the line under it. */
	private static String[] bubble(View root, int position) {
		ListView list = root.findViewById(R.id.apertain_message_center_listview);
		// A fresh item view is built on each call, so it reflects the adapter's current data.
		// Index 0 of the result is the text and index 1 is the status line.
		View item = chat(root).getView(position, null, list);
		return new String[] {((TextView) item.findViewById(R.id.discuss_comment)).getText().toString(),
				((TextView) item.findViewById(R.id.discuss_status)).getText().toString()};
	}

	private void assertGreeting(View root) {
		TextView greeting = header(root).findViewById(R.id.greeting_text);
		assertNotNull(greeting);
		assertEquals(activity.getString(R.string.support_welcome_message, ApertainUtil.GetAppName(activity)),
				greeting.getText().toString());
	}

	// ------------------------------------------------------------------ feedback screen

	@Test
	public void feedbackScreenSendStoresUploadsAndMarksDelivered() {
		// This is the first row in a fresh database, so its id is 1.
		sendThroughFeedbackScreen("Level 3 crashes");

		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(List.of("Level 3 crashes"), sentFeedbacks());
		ApertainDB db = new ApertainDB(activity);
		assertEquals("Level 3 crashes", db.getUserFeedBackInfo(1).getFeedbackMessage());
		assertTrue(db.getUserFeedBackInfo(1).getFeedbackDeliveredTime() > 0);
		db.close();
	}

	@Test
	public void feedbackScreenEmptySendShowsRequiredAndSkipRecordsNotSent() {
		apertain.showFeedbackUI();
		View view = popup();
		view.findViewById(R.id.apertain_feedback_popup_yes_button).performClick();

		TextView notice = view.findViewById(R.id.apertain_feedback_sub_heading_tv);
		// An empty send adds the "required" note to the sub-heading and leaves the same popup
		// open.
		assertTrue(notice.getText().toString().endsWith("(" + activity.getString(R.string.apertain_required) + ")"));
		assertSame(view, popup());
		ApertainDB db = new ApertainDB(activity);
		// The next id is still 1, so the empty send stored no row.
		assertEquals(1, db.newFeedBackId());

		view.findViewById(R.id.apertain_feedback_popup_no_button).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// After the skip, the SEND_FEEDBACK row in rating_status must hold status 0.
		Cursor cursor = db.getReadableDatabase().rawQuery("SELECT status FROM rating_status WHERE rating_type = ?",
				new String[] {ApertainUtil.SEND_FEEDBACK});
		assertTrue(cursor.moveToFirst());
		assertEquals(0, cursor.getInt(0));
		cursor.close();
		db.close();
	}

	// ------------------------------------------------------------------ support chat

	@Test
	public void supportChatPopupSendsAndShowsTheTeamsReplyOnRefresh() {
		apertain.showApertainAppSupportChatter();
		View root = popup();
		assertTrue(Apertain.isInAppSupportPopupShowing);
		assertGreeting(root);
		assertEquals(0, chat(root).getCount());

		((EditText) root.findViewById(R.id.apertain_message_center_edittext)).setText("Where is my save?");
		root.findViewById(R.id.apertain_message_center_send_button).performClick();
		// The bubble appears before the upload finishes. Only its status line changes to
		// "Delivered" afterwards.
		assertEquals("Where is my save?", bubble(root, 0)[0]);
		TestServer.await(() -> undelivered().isEmpty());
		assertEquals(List.of("Where is my save?"), sentFeedbacks());
		assertTrue(bubble(root, 0)[1], bubble(root, 0)[1].endsWith("Delivered"));

		// This attaches the reply to feedback id "1", the only feedback sent in this test.
		server.reply("1", "It is in the cloud", "Ana");
		root.findViewById(R.id.apertain_message_center_refresh_button).performClick();
		TestServer.await(() -> chat(root).getCount() == 2);
		String[] reply = bubble(root, 1);
		assertEquals("It is in the cloud", reply[0]);
		// The reply's status line starts with the responder's name and a " · " separator. The
		// bubble is on the left side.
		assertTrue(reply[1], reply[1].startsWith("Ana · "));
		assertTrue(chat(root).getItem(1).isLeft());
	}

	@Test
	public void activityAndFragmentHostsShowTheConversationWithItsGreeting() {
		store("First question");

		Activity full = Robolectric.buildActivity(InAppSupportActivity.class).setup().get();
		View root = full.findViewById(R.id.apertain_message_base_relative);
		assertGreeting(root);
		assertEquals("First question", bubble(root, 0)[0]);

		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		// commitNow builds the fragment's views at once, so they can be looked up on the next
		// line.
		activity.getFragmentManager().beginTransaction().add(container.getId(), new InAppSupportFragment()).commitNow();
		View fragmentRoot = container.findViewById(R.id.apertain_message_base_relative);
		assertNotNull(fragmentRoot);
		assertGreeting(fragmentRoot);
		assertEquals("First question", bubble(fragmentRoot, 0)[0]);
	}

	@Test
	public void loadMoreHeaderPagesInOlderMessagesThenShowsTheGreeting() {
		store("m1", "m2", "m3", "m4", "m5", "m6");
		apertain.showApertainAppSupportChatter();
		View root = popup();
		int loaded = chat(root).getCount();
		// The first page holds fewer than all six, ending with the newest one, "m6".
		assertTrue(loaded < 6);
		assertEquals("m6", chat(root).getItem(loaded - 1).getComment());

		header(root).findViewById(R.id.header_text_linear).performClick();

		// After the header tap, all six are loaded, oldest first, and the header now shows the
		// greeting because nothing older is left.
		assertEquals(6, chat(root).getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals("m" + (i + 1), chat(root).getItem(i).getComment());
		}
		assertGreeting(root);
	}

	@Test
	public void reopenedPopupStillPagesInOlderMessages() {
		apertain.showApertainAppSupportChatter();
		View window = popup().getRootView();
		// Idling first lets the popup finish showing before the back key is sent as a down and up
		// pair.
		shadowOf(Looper.getMainLooper()).idle();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(Apertain.isInAppSupportPopupShowing);
		store("m1", "m2", "m3", "m4", "m5", "m6");

		apertain.showApertainAppSupportChatter();
		View root = popup();
		// The chat opened a second time must still page in older rows through its header.
		assertTrue(chat(root).getCount() < 6);
		header(root).findViewById(R.id.header_text_linear).performClick();

		assertEquals(6, chat(root).getCount());
		assertEquals("m1", chat(root).getItem(0).getComment());
	}

	/** A host that counts the library's pause and resume calls. */
	public static class PausingHost extends Activity implements ResumableActivity {
		int paused, resumed;

		public void pauseActivity() {
			paused++;
		}

		public void resumeActivity() {
			resumed++;
		}
	}

	@Test
	public void backClosesTheChatAndResumesTheHostOnce() throws Exception {
		PausingHost host = Robolectric.buildActivity(PausingHost.class).setup().get();
		Apertain hostApertain = ApertainFactory.getApertainInstance(host);
		hostApertain.showApertainAppSupportChatter();
		assertEquals(1, host.paused);
		View window = popup().getRootView();
		shadowOf(Looper.getMainLooper()).idle();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Apertain.isInAppSupportPopupShowing);
		// Closing with back must resume the host exactly once to match the single pause.
		assertEquals(1, host.resumed);
	}

	@Test
	public void messageCenterRefreshStoresTheReplyAndEndsLoading() {
		sendThroughFeedbackScreen("Where is my save?");
		server.reply("1", "It is in the cloud", "Ana");
		// This drives MessageCenterUI directly, without the Apertain entry point.
		MessageCenterUI center = new MessageCenterUI();
		center.initialize(activity);
		center.showMessageCenterUI();

		center.refreshResponses();
		// Loading is reported right after the refresh starts and must end once the reply is stored
		// as unread.
		assertTrue(center.isUILoading());
		TestServer.await(() -> unread() == 1);
		assertFalse(center.isUILoading());
	}

	@Test
	public void tapOnAnUndeliveredBubbleSendsItAgain() {
		store("Sent while offline");
		Activity full = Robolectric.buildActivity(InAppSupportActivity.class).setup().get();
		View root = full.findViewById(R.id.apertain_message_base_relative);
		ListView list = root.findViewById(R.id.apertain_message_center_listview);
		View item = chat(root).getView(0, null, list);
		TextView status = item.findViewById(R.id.discuss_status);
		// The row was stored directly and never uploaded, so its status shows "Not delivered".
		assertTrue(status.getText().toString(), status.getText().toString().contains("Not delivered"));

		// Tapping the status line resends that one feedback.
		status.performClick();

		TestServer.await(() -> undelivered().isEmpty());
		assertEquals(List.of("Sent while offline"), sentFeedbacks());
		assertTrue(bubble(root, 0)[1].endsWith("Delivered"));
	}

	// ------------------------------------------------------------------ chat icon, unread replies

	@Test
	public void chatIconTurnsGreenAndShakesForAnUnreadReplyAndOpensTheChat() {
		ImageView black = apertain.getAppSupportChatterBlackIcon().findViewById(R.id.apertain_app_support_icon_image);
		assertEquals(R.drawable.app_support_chatter_icon_black, shadowOf(black.getDrawable()).getCreatedFromResId());
		assertNull(black.getAnimation());

		sendThroughFeedbackScreen("Please add levels");
		server.reply("1", "Coming soon", "Ana");
		// Right after server.reply, nothing has fetched the reply yet, so the count is still 0
		// until the wait below sees it stored.
		assertEquals(0, apertain.hasUnreadResponses());
		TestServer.await(() -> unread() == 1);
		assertEquals(1, apertain.hasUnreadResponses());

		View icon = apertain.getAppSupportChatterIcon();
		ImageView image = icon.findViewById(R.id.apertain_app_support_icon_image);
		// With an unread reply, the icon uses the green drawable and runs an animation.
		assertEquals(R.drawable.app_support_chatter_icon_green, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertNotNull(image.getAnimation());

		// The click stops the animation and opens the chat with the reply at position 1. It also
		// leaves no unread replies.
		icon.performClick();
		assertNull(image.getAnimation());
		assertTrue(Apertain.isInAppSupportPopupShowing);
		assertEquals("Coming soon", bubble(popup(), 1)[0]);
		assertEquals(0, apertain.hasUnreadResponses());
	}

	// ------------------------------------------------------------------ pending uploads

	@Test
	public void uploadFeedbacksMessagesSendsEveryUndeliveredFeedback() {
		store("one", "two");
		// Both rows are undelivered with ids 1 and 2. Each row goes in its own request, so the
		// check below ignores the order in which they arrive.
		assertEquals(List.of(1, 2), undelivered());

		apertain.uploadFeedbacksMessages();

		TestServer.await(() -> undelivered().isEmpty());
		List<String> sent = sentFeedbacks();
		assertEquals(2, sent.size());
		assertTrue(sent.containsAll(List.of("one", "two")));
	}
}
