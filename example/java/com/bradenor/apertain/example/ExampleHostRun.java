/*
 * Runs the example activity from start to finish under Robolectric. It starts a BackendStub server
 * and launches the activity with that server's port. It then waits until the server holds a device
 * record, the factory reports the app registered, and a configuration is stored. After that it
 * prints the server's records and the local configuration, taps two buttons by their labels and
 * saves images of the windows. Finally it takes the activity down and stops the server. Local
 * state is read through fresh ApertainDB handles on the same database the library writes. Posted
 * main-looper work is run by an explicit idle after each step.
 */
package com.bradenor.apertain.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.bradenor.apertain.Apertain;
import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.leaderboard.LeaderboardInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the example host app under Robolectric against the server stand-in, prints what happened
 * and saves PNGs of its screen under target/. Not a test (no *Test name): run it with
 * mvn -q test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleHostRun {

	@Test
	public void run() throws Exception {
		// The server is created with port 0 and a config file. Afterwards the code uses whatever
		// getPort returns, so nothing depends on a fixed port.
		BackendStub server = new BackendStub(0, new File("stubs/config.json"));
		server.start();
		// The finally block stops the server even when a step throws.
		try {
			System.out.println("server stand-in listening on 127.0.0.1:" + server.getPort());
			// An installed app has an icon (the support chat greets with it); Robolectric gives none.
			Application host = RuntimeEnvironment.getApplication();
			shadowOf(host.getPackageManager()).setApplicationIcon(host.getPackageName(),
					host.getDrawable(android.R.drawable.sym_def_app_icon));
			// The port reaches the activity through EXTRA_PORT, and its onCreate builds every
			// library URL from it.
			Intent intent = new Intent(host, ExampleHostActivity.class)
					.putExtra(ExampleHostActivity.EXTRA_PORT, server.getPort());
			// setup drives create, start and resume. So init, Apertain.start and Apertain.resume
			// have all run by the time it returns.
			ActivityController<ExampleHostActivity> controller = Robolectric
					.buildActivity(ExampleHostActivity.class, intent).setup();
			ExampleHostActivity activity = controller.get();
			// This prints true only when init in onCreate did not throw.
			System.out.println("init accepted: " + (ApertainFactory.getApertainInstance(activity) != null));

			// Index 0 of config is noOfSessions. waitFor gives up after 15 s without failing, so
			// if the server's configuration leaves noOfSessions at 0, the run goes on after the
			// full wait and prints whatever is stored.
			waitFor(() -> !server.records("devices").isEmpty() && ApertainFactory.isAppRegistered()
					&& config(activity)[0] != 0);
			for (Map<String, Object> device : server.records("devices"))
				System.out.println("device registered at the server: " + device.get("deviceBrand") + " "
						+ device.get("deviceModel") + ", Android " + device.get("deviceAndroidVersion"));
			for (Map<String, Object> app : server.records("apps"))
				System.out.println("app registered at the server: " + app.get("appName") + " ("
						+ app.get("appPackageName") + " " + app.get("appVersionName") + ")");
			System.out.println("ApertainFactory.isAppRegistered() = " + ApertainFactory.isAppRegistered());
			// The configuration is read again after the wait. Indices follow the order config
			// builds them: 0 sessions, 1 days, 2 events, 3 negative experiences, 4 and 5 the two
			// relations.
			int[] config = config(activity);
			System.out.println("configuration fetched, as the rules read it: noOfSessions=" + config[0]
					+ " noOfDays=" + config[1] + " noOfSignificantEvents=" + config[2]
					+ " noOfNegativeXp=" + config[3] + " sessionRelation=" + config[4]
					+ " significantEventsRelation=" + config[5]);
			System.out.println("screen saved: " + savePng("example-screen"));

			// Labels must match the ones ExampleHostActivity adds. A label that is not found
			// prints false and clicks nothing.
			tap(activity, "Save score 1200");
			ApertainDB handler = new ApertainDB(activity);
			// The score saved by the tap comes back here with the rank that getHighScores gives it
			// by its place in the sort.
			for (LeaderboardInfo score : handler.getHighScores())
				System.out.println("stored high score: #" + score.getLeaderboardRank() + " "
						+ score.getUserName() + " " + score.getHighScore());
			handler.close();
			tap(activity, "Rate this app");
			System.out.println("rating prompt showing: " + Apertain.isRatingPromptPopupShowing);
			System.out.println("rating prompt saved: " + savePng("example-rating-prompt"));

			// This runs the activity's onPause, onStop and onDestroy, so Apertain.pause,
			// Apertain.stop and destroyApertainInstance all run. The idle then runs work they
			// posted.
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("host paused, stopped and destroyed");
		} finally {
			server.stop();
			System.out.println("server stand-in stopped");
		}
	}

	/** The stored configuration through the getters the rating and feedback rules use. */
	private static int[] config(ExampleHostActivity activity) {
		// Each call opens its own handle and closes it. The ApertainDB getters return 0 for a key
		// that is missing or not a number.
		ApertainDB handler = new ApertainDB(activity);
		int[] toRet = { handler.getAppConfigSessionCount(), handler.getAppConfigNoOfDays(),
				handler.getAppConfigSignificantEventCount(), handler.getFeedbackConfigNegExpCount(),
				handler.getSessionRelation(), handler.getSignificantEventRelation() };
		handler.close();
		return toRet;
	}

	/** Idles the main looper until cond holds, at most 15 s. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The deadline is wall-clock milliseconds. Each round idles the main looper and then
		// sleeps 50 ms, giving work on other threads, such as server requests, time to finish.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final idle runs anything posted by the work that made cond true, or by the last round
		// when time ran out.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ExampleHostActivity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Only the activity's own view tree is searched, not popups. The short-circuit && means
		// performClick runs only when something matched, and only the first match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		System.out.println("tap \"" + label + "\": " + (!found.isEmpty() && found.get(0).performClick()));
		// Runs what the click posted, such as a dialog, before the next step looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws every window (activity, then popups and dialogs) as laid out into one PNG. */
	private static String savePng(String name) throws Exception {
		ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The first window is taken as the activity's and sets the image size. With the
		// w360dp-h640dp qualifiers at xhdpi (2 px per dp), a decor that fills the screen gives 720
		// by 1280 px. Real pixels come from @GraphicsMode NATIVE.
		View decor = windows.get(0);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Windows are drawn in list order, so later popups and dialogs paint over the activity.
		// Any part outside the first window's bounds is clipped.
		for (View window : windows) {
			int[] at = new int[2];
			window.getLocationOnScreen(at);
			canvas.save();
			// Each window is drawn at its own screen position. save and restore stop one window's
			// offset from adding onto the next.
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			canvas.restore();
		}
		// The path is relative to the working directory, so target/ must already exist there. A
		// file of the same name is overwritten.
		File png = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png.getPath();
	}
}
