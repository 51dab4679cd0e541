package com.bradenor.apertain.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradenor.apertain.Apertain;
import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.R;
import com.bradenor.apertain.ui.ShowUserOnboardUIFragment;
import com.bradenor.apertain.util.ApertainUtil;

/**
 * Example host app: does what an app that integrates the library does, and no more. It points the
 * library at its server (the port comes from the launching intent), initializes it with the app ID
 * the service issued for this package and label, calls the lifecycle hooks, and offers the
 * library's public calls from buttons built in code. Everything it shows comes from the library.
 */
public class ExampleHostActivity extends FragmentActivity {

	/** Launching intent extra: the port the server listens on (127.0.0.1). */
	public static final String EXTRA_PORT = "port";

	/** The ID the service issues for package com.bradenor.apertain and label "Apertain". */
	public static final String APP_ID = "00fa16dd9ad9104c021f330c889810333f467460fa49b6b876494cb35df01881e73960d671bf2064b34ce4fc03a2454b9f6f776ceec9c59ea062aa101c1c450a";

	private static final String TAG = "ExampleHostActivity";

	private Apertain apertain = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the intent carries no port extra, port 8080 is used. The number is turned into text
		// because the URL helper and the URL strings below take a String.
		String port = "" + getIntent().getIntExtra(EXTRA_PORT, 8080);
		ApertainUtil.ChangeProtocolAndPort(this, "http", port);
		ApertainUtil.ChangeIPAddress(this, "127.0.0.1");
		// The URLs those two don't reset.
		String api = "http://127.0.0.1:" + port + "/api/";
		ApertainUtil.SESSION_UPLOAD_URL = api + "upload-session.apt";
		ApertainUtil.UPLOAD_LB_URL = api + "upload-lboard.apt";
		ApertainUtil.VIEW_LB_URL = api + "view-lboard.apt";
		ApertainUtil.LIST_ALL_FEEDBACK_URL = api + "list-all-feedback.apt";

		// If init or getApertainInstance throws, apertain stays null. The screen is then an empty
		// layout with no buttons, chat icon or credit view. The lifecycle methods below still call
		// the static Apertain hooks in that case.
		try {
			ApertainFactory.init(this, APP_ID, "example-signature");
			apertain = ApertainFactory.getApertainInstance(this);
		} catch (Exception e) {
			Log.e(TAG, "Exception while initializing Apertain :: " + e.getMessage(), e);
		}

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		if (apertain != null) {
			// Each lambda reads the apertain field when its button is tapped, not when the button
			// is built.
			addButton(screen, "Rate this app", () -> apertain.showRatingPrompt());
			addButton(screen, "Send feedback", () -> apertain.showFeedbackUI());
			addButton(screen, "Support chat", () -> apertain.showApertainAppSupportChatter());
			addButton(screen, "Save score 1200", () -> apertain.saveHighScore("Example player", 1200,
					60000, System.currentTimeMillis()));
			addButton(screen, "Leaderboard", () -> apertain.showApertainLeaderboard());
			addButton(screen, "Share", () -> apertain.showSocialSharePopupUI(new int[] {
					R.string.facebook, R.string.twitter, R.string.whatsapp }, 0, R.string.app_name));
			addButton(screen, "Onboarding cards", () -> new ShowUserOnboardUIFragment(new int[] {
					R.drawable.apt_logo, R.drawable.apt_logo, R.drawable.apt_logo }, new int[0],
					new int[0], new int[0]).show(getSupportFragmentManager(), "onboarding"));
			// The library's views are added after the buttons, so they appear below them in the
			// vertical layout.
			screen.addView(apertain.getAppSupportChatterIcon());
			screen.addView(apertain.getJklCreditTextView());
		}
		setContentView(screen);
	}

	/**
	 * Buttons stack from top to bottom in the order of the calls. ExampleHostRun finds buttons by
	 * these label texts, so a label that changes here must change there too.
	 */
	private void addButton(LinearLayout screen, String label, Runnable action) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(v -> action.run());
		screen.addView(button);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Apertain.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Apertain.resume(this);
	}

	@Override
	protected void onPause() {
		// On the way down, the library hook runs before super. This mirrors onStart and onResume,
		// where super runs first.
		Apertain.pause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Apertain.stop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The factory instance is released before super.onDestroy, after the pause and stop hooks
		// have already run.
		ApertainFactory.destroyApertainInstance(this);
		super.onDestroy();
	}
}
