/*
 * Acts as the library's front door: an instance wraps an Activity and forwards calls to a lazily
 * built ShowApertainUI, a device processor and a configuration fetcher, while static methods pass
 * lifecycle and process events to a session tracker and a screen tracker created on demand. The
 * UI, both trackers and the once-per-session rating flag are static, so every instance and static
 * caller shares them. The first caller's activity binds each shared object until destroy (or, for
 * the screen tracker, pause, stop or stopProcess) drops it. Rating and feedback prompts go through
 * condition checks in ApertainUtil, and showing either resets the session tracker.
 */
package com.bradenor.apertain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.device.ApertainDeviceProcessor;
import com.bradenor.apertain.ui.ResumableActivity;
import com.bradenor.apertain.ui.ShowApertainUI;
import com.bradenor.apertain.ui.SocialShareUI;
import com.bradenor.apertain.ui.messages.FeedbackUploader;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.json.GetAppConfiguration;

/**
 * All the apertain functionalities has been provided here.
 *
 */
public class Apertain {

	/**
	 * The same object as activity, held with the Context type for library calls that only need a
	 * Context.
	 */
	private Context context = null;
	
	private Activity activity = null;
	
	/**
	 * Static, so one UI object serves all instances; initializeApertainUI creates it and destroy
	 * releases it.
	 */
	private static ShowApertainUI apertainUI = null;
	
	/**
	 * Built from whichever activity first reaches a method that needs it; later activities are
	 * ignored until destroy nulls it.
	 */
	private static ApertainSessionTracker sessionTracker = null;

	/**
	 * Nulled at the end of pause, stop and stopProcess, so the next start, resume or process call
	 * builds a fresh tracker for the activity it is given.
	 */
	private static ApertainScreenTracker screenTracker = null;
	
	private ApertainDeviceProcessor aptDeviceProcessor = null;
	
	private GetAppConfiguration appConfiguration = null;
	
	private ResumableActivity resumableActivity = null;
	
	private ImageView appSupportIcon = null;
	
	/**
	 * Accepted values for the Xp argument of logUserXp.
	 */
	public static final String POSITIVEXP = "positiveXp";

	public static final String NEGATIVEXP = "negativeXp";
	
	public static final String NEUTRALXP = "neutralXp";
	
	private static final String TAG = "Apertain";
	
	public static boolean isInAppSupportPopupShowing = false;

	public static boolean isRatingPromptPopupShowing = false;
	
	public static boolean isFeedbackPromptPopupShowing = false;
	
	public static boolean isAppRatingUiShowing = false;
	
	public static boolean isOfflineRatingShowing = false;
	
	public static boolean isSharePopupShowing = false;
	
	public static String offlineRatingTitle = "";
	
	/**
	 * Status codes returned by showRatingFlowIfConditionsAreMet. Only 2 to 5 lead to the prompt
	 * being shown; 1 is also the default result when the app is already rated for this version.
	 */
	public final static int RATING_PROMPT_ALREADY_SHOWN = 1;
	
	public final static int POSITIVE_EXP_CONDITION_MET = 2;
	
	public final static int SESSIONS_CONDITION_MET = 3;
	
	public final static int NO_OF_DAYS_CONDITIONS_MET = 4;

	public final static int RELATION_BETWEEN_THE_CONDITIONS_MET = 5;
	
	public final static int CONDITIONS_MET_BUT_NO_INTERNET_CONNECTION = 6;
	
	public final static int NO_INTERNET_CONNECTION = 7;
	
	/**
	 * Set once the automatic rating prompt is shown, and nothing in this class clears it, not even
	 * destroy, so that flow prompts at most once while the class stays loaded.
	 */
	private static boolean ratingPromptAlreadyShownInSession = false;
	
	Apertain(Context context) throws ApertainException {
		// UI inflation, window settings and startActivity calls below all need an Activity, so any
		// other Context is rejected at construction.
		if (!(context instanceof Activity)) {
			throw new ApertainException("Initialize with an Activity Context, please don't use Application Context");
		}

		this.context = context;

		// ResumableActivity is optional; when absent the field stays null.
		if (context instanceof ResumableActivity) {
			this.resumableActivity = (ResumableActivity) context;
		}

		this.activity = (Activity) context;
	}
	
	/**
	 * 
	 * Rating prompt is initiated and shown here.
	 */
	public void showRatingPrompt() {
		// Every UI entry point calls this first, because apertainUI may still be null or may have
		// been cleared by destroy.
		initializeApertainUI();

		apertainUI.showAppLoveUI();
	}

	/**
	 * 
	 * Rating ui is initiated and shown here.
	 */
	public void showRatingUI() {
		initializeApertainUI();

		apertainUI.showRatingUI();
	}
	
	/**
	 * 
	 * Feedback UI is initiated and shown here.
	 */
	public void showFeedbackUI() {
		initializeApertainUI();

		apertainUI.showFeedbackUI();
	}
	
	/**
	 * 
	 * ShowSocialSharePopupUI.
	 * 
	 * @param socialShareList
	 *            list of social networks to be added to social share panel
	 * @param urlToShare
	 *            url to be shared through any social networks
	 * @param textToBeShare
	 *            text to be shared through any social networks
	 */
	public void showSocialSharePopupUI(int[] socialShareList, int urlToShare,
			int textToBeShare) {
		SocialShareUI shareUi = new SocialShareUI(activity, socialShareList, urlToShare,
				textToBeShare);
		shareUi.showSocialSharePopup();
	}
	
	/**
	 * 
	 * ShowSocialSharePopupUI.
	 * 
	 * @param socialShareList
	 *            list of social networks to be added to social share panel
	 * @param urlToShare
	 *            url to be shared through any social networks
	 * @param textToBeShare
	 *            text to be shared through any social networks
	 */
	public void showSocialSharePopupUI(int[] socialShareList, int urlToShare,
			int textToBeShare, int subject) {
		// Same as the overload above, but the share UI also receives a subject value.
		SocialShareUI shareUi = new SocialShareUI(activity, socialShareList, urlToShare,
				textToBeShare, subject);
		shareUi.showSocialSharePopup();
	}
	
	public void getAppConfig() {
		// Creating GetAppConfiguration is the whole action; once the field is set, later calls do
		// nothing until destroy clears it.
		if(ApertainUtil.isOnline(context) && appConfiguration == null)
			appConfiguration = new GetAppConfiguration(context);
	}
	
	/**
	 * Builds a standalone credit label that the caller must add to its own layout; tapping it
	 * opens a publisher search.
	 */
	public TextView getJklCreditTextView() {
		TextView jklCreditsTv = null;
		
		jklCreditsTv = new TextView(context);
							
		jklCreditsTv.setTextColor(Color.parseColor("#000000"));
		
		jklCreditsTv.setText(R.string.powered_by_jkl_tech);
		
		jklCreditsTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String publisherName = "Sample+Studios";
				// Tries the market scheme first; if no activity can handle it,
				// ActivityNotFoundException triggers the web search URL instead.
				try {
					activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub:"
									+ publisherName)));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/search?q=pub:"
									+ publisherName)));
				}
			}
		});
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		 
		double screenInches = ApertainUtil.GetScreenInches(display);
		
		// The effective mapping is: diagonals under 6 inches get 8 dip, all others get 15 dip. For
		// example, 5.0 inches gives 8 and 7.0 inches gives 15.
		if(screenInches < 4.0)
			jklCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		else if(screenInches < 6.0)
			jklCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		else if(screenInches < 9.0)
			jklCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		else
			jklCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		
		return jklCreditsTv;
	}
	
	/**
	 * 
	 * returns support chatter icon view for black color.
	 */
	public View getAppSupportChatterBlackIcon() {
		View toRet = null;
		
		toRet = getAppSupportChatterIcon("black");
		
		return toRet;
	}
	
	/**
	 * 
	 * returns support chatter icon view
	 */
	public View getAppSupportChatterIcon() {
		View toRet = null;

		// Any value other than "black" (compared case-insensitively) keeps the layout's default
		// image, so "defaultColor" only marks the non-black case.
		toRet = getAppSupportChatterIcon("defaultColor");

		return toRet;
	}

	/**
	 * 
	 * returns support chatter icon view
	 * 
	 * @param iconColor
	 *            sets support chatter icon color
	 */
	public View getAppSupportChatterIcon(String iconColor) {
		// Inflates the support icon, picks its tint, highlights it when unread replies exist, and
		// wires a click that opens the support chatter.
		View chatterView = null;
		int unreadMessageCount = 0;
		Animation shakeAnimation = null;
		
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Side effect on the host window: it resizes for the soft keyboard from now on.
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Inflated without a parent, so the caller decides where the view is attached.
			chatterView = inflater.inflate(
					R.layout.apertain_app_support_icon_layout, null, false);
			appSupportIcon = ((ImageView) chatterView
					.findViewById(R.id.apertain_app_support_icon_image));
			
			if(iconColor.equalsIgnoreCase("black"))
				appSupportIcon.setImageResource(R.drawable.app_support_chatter_icon_black);

			shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.image_rotation);
			
			// hasUnreadResponses also initializes the shared UI if needed. Any count above zero
			// replaces the black or default image with the green one and starts the rotation
			// animation.
			unreadMessageCount = hasUnreadResponses();
			
			if(unreadMessageCount > 0) {
				appSupportIcon.setImageResource(R.drawable.app_support_chatter_icon_green);
				appSupportIcon.startAnimation(shakeAnimation);
			}
			
			if (chatterView != null) {
				chatterView.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Clicking stops the animation and restores the non-highlighted image
						// matching iconColor before opening the chatter, so the green state lasts
						// until the first tap.
						ImageView clickedIcon = (ImageView) v.findViewById(R.id.apertain_app_support_icon_image);
						clickedIcon.clearAnimation();
						if (iconColor.equalsIgnoreCase("black")) {
							clickedIcon
									.setImageResource(R.drawable.app_support_chatter_icon_black);
						} else {
							clickedIcon
									.setImageResource(R.drawable.app_support_chatter_icon);
						}
						showApertainAppSupportChatter();
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while getting support chatter icon view :: "
					+ e.getMessage(), e);
		}

		return chatterView;
	}
	
	/**
	 * 
	 * This will show apertain rating UI prompt to rate if all conditions are satisfied
	 * 
	 * @return status code telling which condition was met or why the prompt was not shown
	 * 
	 */
	public int showRatingFlowIfConditionsAreMet() {
		int toRet = 0;
		
		// An empty event name is passed through to the condition check in ApertainUtil.
		toRet = showRatingFlowIfConditionsAreMet("");
		
		return toRet;
	}
	
	/**
	 * Returns 1 if the app is rated for this version or this flow already prompted, and 7 when
	 * offline. Otherwise it returns the code from canShowApertainLoveUI, showing the prompt only
	 * for codes 2 to 5. Example: not rated, online, check returns 3, so the prompt shows, the flag
	 * is set and 3 is returned; the next call returns 1.
	 */
	public int showRatingFlowIfConditionsAreMet(String eventName) {
		int toRet = RATING_PROMPT_ALREADY_SHOWN;
		
		boolean ratingDone = ApertainUtil.isAppRatedForCurrentVersion(context);
		
		// Logging happens before the session check, so it runs even when the call returns early.
		if(ApertainUtil.isDebug())
			Log.d(TAG, "Is Rating done for current Version :: "+ratingDone);
			
		if(ratingPromptAlreadyShownInSession)
			return toRet;

		if (!ratingDone) {
			if (ApertainUtil.isOnline(context)) {
				int showLoveUI = ApertainUtil.canShowApertainLoveUI(context, eventName);
				toRet = showLoveUI;
				if (showLoveUI == POSITIVE_EXP_CONDITION_MET || showLoveUI == SESSIONS_CONDITION_MET
						|| showLoveUI == NO_OF_DAYS_CONDITIONS_MET || showLoveUI == RELATION_BETWEEN_THE_CONDITIONS_MET) {
					// Connectivity is checked a second time after the condition check; if it was
					// lost in between, the result becomes 6 and nothing is shown.
					if (ApertainUtil.isOnline(context)) {
						initializeApertainUI();

						if (apertainUI == null) {
							apertainUI = new ShowApertainUI();
						}

						apertainUI.showAppLoveUI();	
						
						ratingPromptAlreadyShownInSession = true;
						
						// resetValues is called on the tracker, so it must exist even if no
						// lifecycle call has created it yet.
						if (sessionTracker == null) {
							sessionTracker = new ApertainSessionTracker(activity);
						}
						
						sessionTracker.resetValues();
					} else {
						toRet = CONDITIONS_MET_BUT_NO_INTERNET_CONNECTION;
					}
				}
			} else {
				toRet = NO_INTERNET_CONNECTION;
			}
		}

		return toRet;
	}
	
	/**
	 * 
	 * This will show apertain Feedback UI  if all conditions are satisfied
	 * 
	 * @return boolean value that says whether the feedback UI was shown
	 * 
	 */
	public boolean showFeedbackUiIfConditionsAreMet(String eventName) {
		// Unlike the rating flow, there is no once-per-session guard, so each call whose condition
		// check passes shows the feedback UI again.
		boolean toRet = false;
		
		boolean showFeedbackUI = ApertainUtil.canShowApertainFeedbackUi(context, eventName);
		
		if(showFeedbackUI) {
			toRet = showFeedbackUI;
			
			initializeApertainUI();

			if (apertainUI == null) {
				apertainUI = new ShowApertainUI();
			}

			apertainUI.showFeedbackUI();	
			
			if (sessionTracker == null) {
				sessionTracker = new ApertainSessionTracker(activity);
			}
			
			sessionTracker.resetValues();
		}

		return toRet;
	}

	/**
	 * Returns true in every case. Below a count of 10 nothing happens. At 10 or more, "positive"
	 * shows the love UI, "negative" shows feedback, and any other string shows nothing but still
	 * resets the session tracker. experience must be non-null at that point because equals is
	 * called on it.
	 */
	public boolean showUiIfConditionsAreMet(int count, String experience) {
		boolean toRet = true;
		initializeApertainUI();

		if (apertainUI == null) {
			apertainUI = new ShowApertainUI();
		}

		if (count >= 10) {
			if(experience.equals("positive")) {
				apertainUI.showAppLoveUI();
			} else if (experience.equals("negative")) {
				apertainUI.showFeedbackUI();	
			}
			if (sessionTracker == null) {
				sessionTracker = new ApertainSessionTracker(activity);
			}
			
			sessionTracker.resetValues();		
		}

		return toRet;
	}
	/**
	 * 
	 * Logs a positive, negative or neutral xp against a particular event name
	 * 
	 * @param activity
	 *            the activity context through which logging should happen
	 * @param eventName
	 *            name of the event against which xps need to be logged
	 * @param Xp
	 *            user xps can be one of the three: positiveXp, negativeXp, neutralXp
	 * 
	 */
	public static void logUserXp(Activity activity, String eventName, String Xp) {
		// Static because it can be called without an instance; the activity is only used if the
		// tracker must be created.
		if (sessionTracker == null) {
			sessionTracker = new ApertainSessionTracker(activity);
		}

		sessionTracker.logEvent(eventName, Xp);
	}

	/**
	 * 
	 * This method logs the user specified significant event.
	 * 
	 * @param event
	 *            the event name which needs to be logged
	 */
	public void logSignificantEvent(String event) {
		if (sessionTracker == null) {
			sessionTracker = new ApertainSessionTracker(activity);
		}

		sessionTracker.logSignificantEvent(event);
	}

	/**
	 * 
	 * RegisterDeviceAppInformation, registers the device and, if not yet
	 * registered, the application.
	 * 
	 */
	public void registerDeviceAppInformation() {
		// The device is registered on every call; the application is registered only while
		// ApertainFactory reports it unregistered, and referrer values are gathered first.
		if (aptDeviceProcessor == null) {
			aptDeviceProcessor = new ApertainDeviceProcessor(context);
		}

		aptDeviceProcessor.registerDevice();

		if (!ApertainFactory.isAppRegistered()) {
			ApertainFactory.getReferrerValues(context);
			aptDeviceProcessor.registerApplication();
		}
	}

	/**
	 * Creates and initializes the UI only once. Because the field is static, a second Apertain
	 * instance reuses the UI bound to the first instance's activity until destroy runs.
	 */
	private void initializeApertainUI() {
		if (apertainUI == null) {
			apertainUI = new ShowApertainUI();
			apertainUI.initialize(activity);
		}
	}
	
	/**
	 * 
	 * show Apertain App Support Chatter UI
	 * 
	 */
	public void showApertainAppSupportChatter() {
		initializeApertainUI();

		apertainUI.showSupportChatterUI();
	}
	
	/**
	 * 
	 * show Apertain Leaderboard UI
	 * 
	 */
	public void showApertainLeaderboard() {
		initializeApertainUI();

		apertainUI.showLeaderboardUI();
	}

	/**
	 * 
	 * Saves high score.
	 */
	public void saveHighScore(String userName, int highScore,
			long gameDurationTime, long gameEndedTime) {
		initializeApertainUI();

		apertainUI.saveHighScore(userName, highScore, gameDurationTime,
				gameEndedTime);
	}
	
	/**
	 * Delegates the count to the shared UI, creating it first if needed, so even a badge query
	 * builds the UI.
	 */
	public int hasUnreadResponses() {
		int toRet = 0;
		
		initializeApertainUI();

		toRet = apertainUI.hasUnreadResponses();		

		return toRet;
	}
	
	public void uploadFeedbacksMessages() {
		// Does nothing offline; feedback waiting to be uploaded is left for a later call.
		if(ApertainUtil.isOnline(context)) {
			FeedbackUploader feedbackUploader = new FeedbackUploader(context);
			feedbackUploader.uploadFeedsbacksIfAny();
		}
	}
	
	public void clearApertainDb() {
		// Each call opens its own database helper and closes it after clearing.
		ApertainDB apertainDB = new ApertainDB(context);
		apertainDB.clearAllValuesFromDb();
		apertainDB.close();
	}
	
	public static void startSession(Activity activity) {
		if (sessionTracker == null) {
			sessionTracker = new ApertainSessionTracker(activity);
		}

		sessionTracker.startSession();
	}
	
	/**
	 * Only screen tracking starts here; session tracking has its own entry point, startSession.
	 */
	public static void start(Activity activity) {
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity);
		}
		
		screenTracker.screenStart();
	}

	/**
	 * Pauses the session and then the screen. The screen tracker is then dropped, so resume builds
	 * a new one for the activity it receives.
	 */
	public static void pause(Activity activity) {
		if (sessionTracker == null) {
			sessionTracker = new ApertainSessionTracker(activity);
		}

		sessionTracker.pauseSession();
		
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity);
		}

		screenTracker.screenPause();
		
		screenTracker = null;
	}
	
	/**
	 * Creates either tracker if it is missing, so calling resume without an earlier start still
	 * works against fresh trackers.
	 */
	public static void resume(Activity activity) {
		if (sessionTracker == null) {
			sessionTracker = new ApertainSessionTracker(activity);
		}

		sessionTracker.resumeSession();
		
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity);
		}
		
		screenTracker.screenResume();
	}

	/**
	 * Mirrors pause, but stops the session and screen; the screen tracker is discarded afterwards.
	 */
	public static void stop(Activity activity) {
		if (sessionTracker == null) {
			sessionTracker = new ApertainSessionTracker(activity);
		}

		sessionTracker.stopSession();
		
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity);
		}

		screenTracker.screenStop();
		
		screenTracker = null;
	}
	
	public static void startProcess(String processName, Activity activity) {
		// A new tracker is built with processName only when none exists. An existing one, even one
		// made by start or for another process, is reused as is.
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity, processName);
		}
		
		screenTracker.startScreenTrackingManually(processName);
	}

	public static void pauseProcess(String processName, Activity activity) {
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity, processName);
		}

		screenTracker.pauseScreenTrackingManually(processName);
	}
	
	public static void resumeProcess(String processName, Activity activity) {
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity, processName);
		}

		screenTracker.resumeScreenTrackingManually(processName);
	}

	/**
	 * Stopping a process discards the screen tracker, so tracking for any other process running on
	 * it also loses that object.
	 */
	public static void stopProcess(String processName, Activity activity) {
		if (screenTracker == null) {
			screenTracker = new ApertainScreenTracker(activity, processName);
		}

		screenTracker.stopScreenTrackingManually(processName);
		
		screenTracker = null;
	}

	/**
	 * This destroys the stale object and makes it null.
	 */
	public void destroy() {
		// Releases instance objects and also nulls the static UI and trackers, which affects every
		// other instance. It does not reset the rating-session flag.
		if (apertainUI != null) {
			apertainUI.destroy();
			apertainUI = null;
		}

		if (aptDeviceProcessor != null) {
			aptDeviceProcessor.destroy();
			aptDeviceProcessor = null;
		}

		if (appConfiguration != null) {
			appConfiguration.destroy();
			appConfiguration = null;
		}

		if (resumableActivity != null) {
			resumableActivity = null;
		}

		if (sessionTracker != null) {
			sessionTracker = null;
		}
		
		if (screenTracker != null) {
			screenTracker = null;
		}
	}
}
