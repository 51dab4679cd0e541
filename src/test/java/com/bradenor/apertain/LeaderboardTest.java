/*
 * Drives the leaderboard through an Apertain instance against a BackendStub from TestServer. Each
 * saved score is checked three ways: in the rows of the leaderboard popup, in the server's
 * highScores records, and in the upload status stored in ApertainDB. setUp starts the server
 * before init so init's requests have somewhere to go, and tearDown destroys the instance and
 * stops the server, so every test starts with a fresh pair.
 */
package com.bradenor.apertain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.leaderboard.ApertainLBUtil;
import com.bradenor.apertain.leaderboard.LeaderboardInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

/**
 * The leaderboard as a host app reaches it: saveHighScore stores and uploads a score,
 * showApertainLeaderboard lists the stored ones best first.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	private Activity activity;

	private Apertain apertain;

	private BackendStub server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApertainFactory.init(activity, TestServer.APP_ID, "sig");
		// The instance is per activity, so this is the one the activity built above gets; tearDown
		// destroys it by the same key.
		apertain = ApertainFactory.getApertainInstance(activity);
		// Apertain's UI is static and may hold an earlier test's activity.
		apertain.destroy();
	}

	@After
	public void tearDown() {
		ApertainFactory.destroyApertainInstance(activity);
		TestServer.stop();
	}

	private static PopupWindow popup() {
		// Robolectric keeps the most recently created PopupWindow, so after
		// showApertainLeaderboard this is the leaderboard popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The shown leaderboard's rows as "rank name city score". */
	private static List<String> rows() {
		// Each row view is built from the adapter with no recycled view, so rows can be read even
		// though the ListView is never laid out.
		ListView list = (ListView) popup().getContentView().findViewById(R.id.apertain_leaderboard_listview);
		List<String> toRet = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] { R.id.lb_rank, R.id.lb_name, R.id.lb_area, R.id.lb_score })
				text.append(id == R.id.lb_rank ? "" : " ").append(((TextView) row.findViewById(id)).getText());
			toRet.add(text.toString());
		}
		return toRet;
	}

	private int uploadedScores() {
		ApertainDB handler = new ApertainDB(activity);
		int toRet = 0;
		// Adds up the status of every stored score; with two saved scores the total reaches 2 only
		// once both carry status 1.
		for (LeaderboardInfo score : handler.getHighScores())
			toRet += score.getLeaderboardStatus();
		// The handler is closed on each call because await polls this method many times.
		handler.close();
		return toRet;
	}

	@Test
	public void savedScoresShowBestFirstAndReachTheServer() {
		long now = System.currentTimeMillis();
		apertain.saveHighScore("Ann", 120, 60000, now);
		apertain.saveHighScore("Bob", 340, 90000, now);

		apertain.showApertainLeaderboard();
		// Ann was saved first, but Bob's 340 ranks above her 120, so the list is ordered by score
		// and not by insertion.
		assertEquals("[1 Bob  340, 2 Ann  120]", rows().toString());

		// Uploads run in the background, so the test polls. Records keep arrival order, with Ann
		// at index 0 and Bob's score at index 1, stored as the string "340".
		TestServer.await(() -> server.records("highScores").size() == 2);
		assertEquals("Ann", server.records("highScores").get(0).get("userName"));
		assertEquals("340", server.records("highScores").get(1).get("highScore"));
		// The server's reply marks each score uploaded.
		TestServer.await(() -> uploadedScores() == 2);
	}

	@Test
	public void leaderboardShowsAgainAfterItWasClosed() {
		apertain.saveHighScore("Ann", 120, 60000, System.currentTimeMillis());
		apertain.showApertainLeaderboard();
		// Clicking the base layout closes the popup, so the next show has to build a new list that
		// includes Bob.
		popup().getContentView().findViewById(R.id.apertain_leaderboard_base_relative).performClick();
		assertFalse(popup().isShowing());

		apertain.saveHighScore("Bob", 340, 90000, System.currentTimeMillis());
		apertain.showApertainLeaderboard();
		assertEquals("[1 Bob  340, 2 Ann  120]", rows().toString());
	}

	@Test
	public void oneUploaderSendsEachUploadItIsGiven() {
		LeaderboardInfo score = new LeaderboardInfo();
		score.setUserName("Ann");
		// A single ApertainLBUtil is reused, and each call is expected to post a fresh record, so
		// the second wait needs two records in all.
		ApertainLBUtil uploader = new ApertainLBUtil(score);
		uploader.uploadLeaderboardToServer(true, "", "");
		TestServer.await(() -> server.records("highScores").size() == 1);
		uploader.uploadLeaderboardToServer(true, "", "");
		TestServer.await(() -> server.records("highScores").size() == 2);
	}
}
