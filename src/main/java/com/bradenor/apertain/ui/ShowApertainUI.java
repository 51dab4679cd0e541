/*
 * Drives a chain of full-screen popups that ask whether the user likes the app, then offer either
 * a store rating or a feedback form, with an offline star-rating form when the store page does not
 * answer a ping. initialize must run before any show method, because it captures the activity,
 * preferences, anchor view and screen metrics that every popup is sized from. Static maps and
 * width percents, filled through the static setters, override texts, button colors, button
 * drawables and dialog width for the love, thank-you and feedback popups. Buttons record the
 * user's choice through ApertainDB and resume a ResumableActivity host when they end the flow.
 * Dismiss listeners clear the matching Apertain flags.
 */
package com.bradenor.apertain.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradenor.apertain.Apertain;
import com.bradenor.apertain.R;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.db.FeedbackInfo;
import com.bradenor.apertain.leaderboard.LeaderboardUI;
import com.bradenor.apertain.ui.messages.ApertainMessageUtil;
import com.bradenor.apertain.ui.messages.FeedbackUIUpdater;
import com.bradenor.apertain.ui.messages.FeedbackUploader;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;
import com.bradenor.games.common.effect.TouchEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A(P)ertain Rating & Feedback UI
 */
public class ShowApertainUI implements FeedbackUIUpdater{

	/**
	 * Checks whether the store url is reachable, then opens the store for rating
	 * or falls back to the offline rating UI
	 */
	private class PingURLAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Store page address passed to the constructor; doInBackground pings exactly this string.
		 */
		String urlToPing = "";
		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask makes
		 * doInBackground's writes visible to onPostExecute, so no extra synchronization is needed.
		 * It stays false when the ping reports failure, which routes the user to the offline form.
		 */
		boolean isPlayUrlIsActive = false;

		public PingURLAsyncTask(String url) {
			urlToPing = url;
		}

		/**
		 * Runs on the UI thread before the background work starts, so the loading dialog covers
		 * the whole network wait.
		 */
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		/**
		 * Runs off the main thread so the network call never blocks the UI; it only stores the
		 * result and touches no views.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			isPlayUrlIsActive = ApertainUtil.pingUrl(urlToPing);
			Log.d(TAG, "Play Store Url is Active to Rate the App : " + isPlayUrlIsActive);
			return null;
		}

		/**
		 * Back on the UI thread, the loading dialog is closed first and then the ping result picks
		 * the next screen: a reachable page goes to goToPlayStoreForRating, anything else to
		 * showOfflineRatingUI, which collects stars and text locally.
		 */
		@Override
		protected void onPostExecute(Void result) {
			hideLoadingDialog();
			if(isPlayUrlIsActive){
				goToPlayStoreForRating();
			}
			else{
				showOfflineRatingUI();
			}
		}
	}//End of PingURLAsyncTask class

	//display
	private int dispWidth = 0;
	/**
	 * Pixel size of the default display, captured in initialize. The popups' widths, heights,
	 * margins and paddings are integer percents of these two values, so all of them come out as 0
	 * until initialize has run.
	 */
	private int dispHeight = 0;
	/**
	 * Raw value from ApertainUtil.getScreenOrientation. The layout code only asks whether it is
	 * even: even values take the branch its comments mark as portrait, and odd values take the
	 * other branch.
	 */
	private int screenOrientation = 0;
	/**
	 * Diagonal size from ApertainUtil.GetScreenInches. Each popup compares it against fixed limits
	 * (4, 5, 6 and 7 inches, or 4, 4.5 and 7 for the offline form) to pick text sizes and button
	 * heights.
	 */
	private double screenInches = 0;

	private Display display = null;
	private Activity activity = null;
	private Context context = null;
    /**
     * Activity content view, used only as the anchor that every popup is shown over with
     * Gravity.CENTER.
     */
    private ViewGroup popupView = null;
	/**
	 * Inflated on the first showAppLoveUI call and reused afterwards. Each call wraps it in a
	 * fresh PopupWindow and rewrites its texts, listeners and layout params in place.
	 */
	private View loveAppPopupView = null;
	/**
	 * Holds the window from the latest showAppLoveUI call. The key and click listeners read this
	 * field when they fire, so they dismiss whichever window is current.
	 */
	private PopupWindow loveAppPopupWindow = null;

    /**
     * Static, so customization set through the static setters, even before any instance exists,
     * reaches every instance's popups. Keys are the text-name strings declared further down.
     * Values are string resource ids, and a value of 0 or below is ignored in favour of the
     * default string.
     */
    private static Map<String, Integer> loveDialogTextResource = null;
    /**
     * Button background colors, stored as hex digits without the leading '#'. The popup code adds
     * the '#' itself, so a value that already starts with '#' fails colorValidate and the default
     * drawable is used instead.
     */
    private static Map<String, String> loveDialogBackgroundColor = null;
    /**
     * Drawable resource ids per button; at build time a positive id wins over any color stored
     * under the same key.
     */
    private static Map<String, Integer> loveDialogBackgroundResource = null;

    /**
     * Same key and value rules as the love maps, applied to the popup built by showRatingUI.
     */
    private static Map<String, Integer> thankYouDialogTextResource = null;
    private static Map<String, String> thankYouDialogBackgroundColor = null;
    private static Map<String, Integer> thankYouDialogBackgroundResource = null;

    /**
     * Same rules again, applied to the popup built by showFeedbackUI.
     */
    private static Map<String, Integer> feedbackDialogTextResource = null;
    private static Map<String, String> feedbackDialogBackgroundColor = null;
    private static Map<String, Integer> feedbackDialogBackgroundResource = null;

    /**
     * Dialog width as a percent of display width, not a fraction: 90 means 90 percent. Zero or
     * below keeps the built-in widths. A fraction such as 0.9 is read as 0.9 percent, e.g.
     * (int)(1080*0.9)/100 = 9 pixels.
     */
    private static double loveDialogWidthPercent = 0;
    private static double thankYouDialogWidthPercent = 0;
    private static double feedbackDialogWidthPercent = 0;


	//Pattern for Hex Color Code Validation
	private Pattern pattern = null;
	/**
	 * Both fields are overwritten on every colorValidate call, so neither carries state from one
	 * call to the next.
	 */
	private Matcher matcher = null;
	/**
	 * Matches '#' followed by exactly 3 or exactly 6 hex digits in either case. Eight-digit values
	 * with alpha are rejected, so such colors end on the default drawable.
	 */
	private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

	//rate app popup
	private View rateAppPopupView = null;
	/**
	 * A new window is created for each showRatingUI call over the reused rateAppPopupView; the
	 * Rate Now, Remind Later and No Thanks handlers dismiss through this field.
	 */
	private PopupWindow rateAppPopupWindow = null;

	//give feedback popup
	private View feedbackPopupView = null;
	/**
	 * Window from the latest showFeedbackUI call, dismissed by Send, Skip and the back key.
	 */
	private PopupWindow feedbackPopupWindow = null;

	//offline rating popup
	private View offlineRateAppPopupView = null;
	/**
	 * Offline rating window, opened only from PingURLAsyncTask when the ping fails, and closed by
	 * Submit or by the back key.
	 */
	private PopupWindow offlineRateAppPopupWindow = null;
	/**
	 * Kept as fields rather than locals because the rating-bar listener and the Submit handler
	 * read them after showOfflineRatingUI has returned.
	 */
	private RatingBar ratingBar = null;
	private TextView ratingValueTv = null;
	/**
	 * The title field's Next action moves focus to the description field, so both fields are
	 * assigned before the user can type.
	 */
	private EditText ratingTitleEditText = null;
	private EditText ratingDescEditText = null;

	//Loading Message Box
    private ProgressDialog pDialog = null;

	//preference settings
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Log tag for every debug and error line written from this class.
	 */
	private static final String TAG = "Apertain";
	/**
	 * Set in initialize and substituted into the love question, the rating message and the Rate
	 * button label through String.format.
	 */
	private String appName = "";
	/**
	 * Last text taken from the feedback box by Send; it is a field so the anonymous click handler
	 * can write it.
	 */
	private String feedback = "";
	private EditText feedbackContentEditText = null;
	/**
	 * Base sub-heading text of the feedback popup. Send appends a required marker to it on empty
	 * input, and the focus listener restores the base text.
	 */
	private String feedbackSubHeadingText = "";
	private TextView feedbackSubHeadingTextView = null;

	//feedback fetch process variables
	private boolean isUILoading = false;
	/**
	 * One ApertainMessageUtil per feedback id whose response is being fetched. The list is created
	 * lazily in processFetchResponsesForFeedback and kept so that destroyMessageCenter can call
	 * destroy on each entry before dropping the list.
	 */
	private List<ApertainMessageUtil> apertainMessageProcessors = null;

	//message center object
	private MessageCenterUI messageCenter = null;

	//leaderboard object
	private LeaderboardUI leaderboardUI = null;

	//Feedback Uploader Object
	private FeedbackUploader feedbackUploader = null;

	/**
	 * Set only when the activity given to initialize implements ResumableActivity; otherwise it
	 * stays null and every pause and resume call is skipped.
	 */
	private ResumableActivity resumableActivity = null;

    //Text names
    private String loveDialogTitle = "LoveDialogTitle";
    /**
     * Lookup keys for the customization maps, not display text. Callers of setTextResource,
     * setBackgroundColor and setBackgroundResource must pass exactly these strings, because the
     * map lookups match them case-sensitively.
     */
    private String loveDialogYes = "LoveDialogYes";
    private String loveDialogNo = "LoveDialogNo";
    private String thankYouDialogTitle = "ThankYouDialogTitle";
    private String thankYouDialogDescription = "ThankYouDialogDescription";
    private String thankYouDialogRateApp = "ThankYouDialogRateApp";
    private String thankYouDialogRemindLater = "ThankYouDialogRemindLater";
    private String thankYouDialogNoThanks = "ThankYouDialogNoThanks";
    private String giveFeedbackDialogTitle = "GiveFeedbackDialogTitle";
    private String giveFeedbackDialogSubTitle = "GiveFeedbackDialogSubTitle";
    private String giveFeedbackDialogTextHint = "GiveFeedbackDialogTextHint";
    private String giveFeedbackDialogSkip = "GiveFeedbackDialogSkip";
    private String giveFeedbackDialogSend = "GiveFeedbackDialogSend";

	/**
	 * Constructor, prepares the customization maps
	 */
	public ShowApertainUI() {

        // Creates only the static maps that are still missing, so entries set earlier through the
        // setters survive a new instance.
        initializeHashMaps();

	}//End of Constructor Function

	/**
	 * During initialization basic screen sizes are calculated and set
	 */
	public void initialize(Activity activity){

        // The activity also serves as the Context for inflation, database access and resources,
        // and both references are kept for the life of this object.
        this.activity = activity;
		this.context = activity;
				
		// The guarded cast lets a plain Activity work too; the popups then skip pausing and
		// resuming.
		if(activity instanceof ResumableActivity){
			this.resumableActivity = (ResumableActivity) activity;
		}
		
		//Preference settings load
		if(context != null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
		
		//get device screen dimensions and set them
		popupView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		// Display metrics are read only here. A later rotation does not refresh them, so the
		// popups keep the size seen at initialize time until initialize is called again.
		display = this.activity.getWindowManager().getDefaultDisplay();
		dispWidth = ApertainUtil.GetDisplayWidth(display);
		dispHeight = ApertainUtil.GetDisplayHeight(display);
		screenOrientation = ApertainUtil.getScreenOrientation(context);
		screenInches = ApertainUtil.GetScreenInches(display);
		Log.d(TAG, "Screen Inches - " + screenInches);
		
		//set app title
		appName = ApertainUtil.GetAppName(context);
		// A missing or empty app name is replaced by a fixed title, so the formatted prompts never
		// show a blank where the name goes.
		if(appName == null || (appName != null && appName.length() <= 0)){
			appName = "Vocabul Jumble(Word Jumble)";
		}

        // Repeats the constructor's setup; it only creates maps that are still null, so entries
        // already set stay.
        initializeHashMaps();
		
	}//End of initialize function


    /**
     * Creates each of the nine static maps that is still null. The null checks keep existing
     * entries, which is why the constructor, initialize and every setter can call it repeatedly
     * without losing customization.
     */
    private static void initializeHashMaps(){

        if(loveDialogTextResource == null){
            loveDialogTextResource = new HashMap<String, Integer>();
        }
        if(loveDialogBackgroundColor == null){
            loveDialogBackgroundColor = new HashMap<String, String>();
        }
        if(loveDialogBackgroundResource == null){
            loveDialogBackgroundResource = new HashMap<String, Integer>();
        }
        if(thankYouDialogTextResource == null){
            thankYouDialogTextResource = new HashMap<String, Integer>();
        }
        if(thankYouDialogBackgroundColor == null){
            thankYouDialogBackgroundColor = new HashMap<String, String>();
        }
        if(thankYouDialogBackgroundResource == null){
            thankYouDialogBackgroundResource = new HashMap<String, Integer>();
        }
        if(feedbackDialogTextResource == null){
            feedbackDialogTextResource = new HashMap<String, Integer>();
        }
        if(feedbackDialogBackgroundColor == null){
            feedbackDialogBackgroundColor = new HashMap<String, String>();
        }
        if(feedbackDialogBackgroundResource == null){
            feedbackDialogBackgroundResource = new HashMap<String, Integer>();
        }

    }//End of initializeHashMaps function


    //dialog: 1 - love dialog, 2 - thank you dialog, 3 - feedback dialog
    public static void setTextResource(int dialog, String key, int value){

        // A setter can run before any instance has been built, so the maps are created first when
        // needed.
        initializeHashMaps();

        // Routing goes by the ApertainUtil dialog constant. Any other dialog value stores nothing
        // and raises no error, and a repeated key overwrites the earlier id. Example: passing
        // LOVE_DIALOG with the key "LoveDialogYes" and a string id makes showAppLoveUI label its
        // Yes button with that string.
        if(dialog == ApertainUtil.LOVE_DIALOG){
            loveDialogTextResource.put(key, value);
        }
        else if(dialog == ApertainUtil.THANK_YOU_DIALOG){
            thankYouDialogTextResource.put(key, value);
        }
        else if(dialog == ApertainUtil.FEEDBACK_DIALOG){
            feedbackDialogTextResource.put(key, value);
        }

    }//End of setTextResource function


    /**
     * Stores hex digits without '#' under a button key for the chosen dialog. The value is only
     * checked when the popup is built, where an invalid string falls back to the default button
     * drawable. Unknown dialog values store nothing.
     */
    public static void setBackgroundColor(int dialog, String key, String value){

        initializeHashMaps();

        if(dialog == ApertainUtil.LOVE_DIALOG){
            loveDialogBackgroundColor.put(key, value);
        }
        else if(dialog == ApertainUtil.THANK_YOU_DIALOG){
            thankYouDialogBackgroundColor.put(key, value);
        }
        else if(dialog == ApertainUtil.FEEDBACK_DIALOG){
            feedbackDialogBackgroundColor.put(key, value);
        }

    }//End of setBackgroundColor


    /**
     * Stores a drawable resource id under a button key. When the popup is built, a positive id
     * takes priority over a color for the same key. Unknown dialog values store nothing.
     */
    public static void setBackgroundResource(int dialog, String key, int value){

        initializeHashMaps();

        if(dialog == ApertainUtil.LOVE_DIALOG){
            loveDialogBackgroundResource.put(key, value);
        }
        else if(dialog == ApertainUtil.THANK_YOU_DIALOG){
            thankYouDialogBackgroundResource.put(key, value);
        }
        else if(dialog == ApertainUtil.FEEDBACK_DIALOG){
            feedbackDialogBackgroundResource.put(key, value);
        }

    }//End of setBackgroundResource function


    /**
     * Sets the chosen dialog's width as a percent of display width. A later call replaces the
     * value, and 0 brings back the default widths. Unknown dialog values change nothing.
     */
    public static void setDisplayWidth(int dialog, double dispWidthPercent){

        initializeHashMaps();

        if(dialog == ApertainUtil.LOVE_DIALOG){
            loveDialogWidthPercent = dispWidthPercent;
        }
        else if(dialog == ApertainUtil.THANK_YOU_DIALOG){
            thankYouDialogWidthPercent = dispWidthPercent;
        }
        else if(dialog == ApertainUtil.FEEDBACK_DIALOG){
            feedbackDialogWidthPercent = dispWidthPercent;
        }

    }//End of setDisplayWidth


    /**
	 * This initial UI with App Name can be customized with string resources file
	 * Decides whether to show the rating UI if love button is clicked by user
	 * Following string resources could be used to customize
	 * 
	 * apertain_do_you_love_this_app -> Initial question like, "Do you love App name"? 
	 * Here you can set custom text for those values
	 * 
	 * apertain_yes -> Value for Love Button - Change if you want to customize to other values
	 * 
	 * apertain_no -> Value for Disagree Button - Change if you want to customize to other values
	 * 
	 */
	public void showAppLoveUI(){

        // Returns before touching any state when ApertainUtil.isOnline reports no connection, so
        // no flag is set, the host is not paused and nothing is recorded.
        if(!ApertainUtil.isOnline(context)){
            return;
        }

        // Defaults scale with the display: at 1080 px wide the card is 1080*85/100 = 918 px and
        // each button 1080*40/100 = 432 px.
        int loveDialogDefaultWidth = (dispWidth*85)/100;
        int defaultButtonWidth = (dispWidth*40)/100;
        int customDisplayWidth = 0;
        int customizedButtonWidth = 0;
        // A custom percent replaces these defaults after the orientation block. Example at 1080 px
        // with 90: (int)(1080*90)/100 = 972 px for the card, and 972*47/100 = 45684/100 = 456 px
        // for each button under integer division.
        if(loveDialogWidthPercent > 0){
            customDisplayWidth = ((int)(dispWidth*loveDialogWidthPercent))/100;
            customizedButtonWidth = (customDisplayWidth*47)/100;
        }

		// The dismiss listener registered below clears this global flag on every way the popup can
		// close.
		Apertain.isRatingPromptPopupShowing = true;
		
		// The host is paused here. Each exit path either resumes it or hands over to a following
		// popup, whose own buttons resume it.
		if(resumableActivity != null){
			resumableActivity.pauseActivity();
		}
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated only on the first call; later calls reuse the same view tree and reset its
		// texts, listeners and sizes below.
		if(loveAppPopupView == null){
			loveAppPopupView = inflater.inflate(R.layout.apertain_love_popup, null, false);
		}
		// The window is focusable so it receives key events, and it fills the screen so that taps
		// beside the card land on the base layout rather than the activity.
		loveAppPopupWindow = new PopupWindow(loveAppPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		loveAppPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        loveAppPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		View popupContentView = loveAppPopupWindow.getContentView();
		// The content view has to be focusable in touch mode to receive the back key through the
		// OnKeyListener below.
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		popupContentView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back counts as a refusal: LOVE_APP is stored false before dismissing and
				// resuming. Key events arrive for both the press and the release; once the first
				// has dismissed the window, the isShowing check makes the second return false, so
				// the status is written once.
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& loveAppPopupWindow != null && loveAppPopupWindow.isShowing()) {
					//Take Action
					ApertainDB handler = new ApertainDB(context);
					handler.updateRatingStatus(ApertainUtil.LOVE_APP, false);
					handler.close();
					loveAppPopupWindow.dismiss();
					if(resumableActivity != null){
						resumableActivity.resumeActivity();
					}
					
					return true;
				}
				return false;
			}//End of onKey function
		});
		RelativeLayout baseRelative = (RelativeLayout) loveAppPopupView.findViewById(R.id.apertain_love_popup_base_relative);
		// A tap on the area outside the card dismisses and resumes without storing any LOVE_APP
		// value, unlike the back key and the No button.
		baseRelative.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Take Action
				loveAppPopupWindow.dismiss();
				if(resumableActivity != null){
					resumableActivity.resumeActivity();
				}
			}
		});
		
		RelativeLayout contentLayout = (RelativeLayout) loveAppPopupView.findViewById(R.id.apertain_love_popup_content);
		RelativeLayout.LayoutParams contentRelativeLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();		
		contentRelativeLayoutParams.width = loveDialogDefaultWidth;
		contentRelativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		contentLayout.setBackgroundResource(R.drawable.apertain_love_ui_bg);
		// Passing null still marks the card clickable, so taps inside it are consumed and never
		// reach the outer layout's dismiss handler.
		contentLayout.setOnClickListener(null);
		
		TextView loveAppTextView = (TextView) loveAppPopupView.findViewById(R.id.apertain_love_popup_tv);
		RelativeLayout.LayoutParams loveAppTextViewParams = (RelativeLayout.LayoutParams) loveAppTextView.getLayoutParams();
		Resources resources = context.getResources();


        int titleTextValue = 0;
        int yesBtnTextValue = 0;
        int noBtnTextValue = 0;
        String titleText = null;
        String yesBtnTxt = null;
        String noBtnTxt = null;
        String yesBtnColor = null;
        String noBtnColor = null;
        int yesBtnBgRes = 0;
        int noBtnBgRes = 0;


        // The default title formats appName into apertain_do_you_love_this_app; it is replaced
        // below when a text resource is set for the title key.
        titleText = String.format(resources.getString(R.string.apertain_do_you_love_this_app), appName);
        yesBtnTxt = activity.getString(R.string.apertain_yes);
        noBtnTxt = activity.getString(R.string.apertain_no);


        // Each lookup leaves its variable at 0 or null when the key is absent, which later selects
        // the built-in text or drawable.
        if(loveDialogTextResource != null && loveDialogTextResource.size() > 0){
            if(loveDialogTextResource.containsKey(loveDialogTitle)){
                titleTextValue = loveDialogTextResource.get(loveDialogTitle);
            }
            if(loveDialogTextResource.containsKey(loveDialogYes)){
                yesBtnTextValue = loveDialogTextResource.get(loveDialogYes);
            }
            if(loveDialogTextResource.containsKey(loveDialogNo)){
                noBtnTextValue = loveDialogTextResource.get(loveDialogNo);
            }
        }

        if(loveDialogBackgroundResource != null && loveDialogBackgroundResource.size() > 0){
            if(loveDialogBackgroundResource.containsKey(loveDialogYes)){
                yesBtnBgRes = loveDialogBackgroundResource.get(loveDialogYes);
            }
            if(loveDialogBackgroundResource.containsKey(loveDialogNo)){
                noBtnBgRes = loveDialogBackgroundResource.get(loveDialogNo);
            }
        }

        if(loveDialogBackgroundColor != null && loveDialogBackgroundColor.size() > 0){
            if(loveDialogBackgroundColor.containsKey(loveDialogYes)){
                yesBtnColor = loveDialogBackgroundColor.get(loveDialogYes);
            }
            if(loveDialogBackgroundColor.containsKey(loveDialogNo)){
                noBtnColor = loveDialogBackgroundColor.get(loveDialogNo);
            }
        }

        // A positive value is used as a string resource id; without one, the formatted default
        // title is shown.
        if(titleTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Title Text Value : " + titleTextValue);
            }
            loveAppTextView.setText(titleTextValue);
        }else {
            loveAppTextView.setText(titleText);
        }
		loveAppTextView.setTextColor(Color.BLACK);


		RelativeLayout buttonRelative = (RelativeLayout) loveAppPopupView.findViewById(R.id.apertain_love_popup_button_relative);
		RelativeLayout.LayoutParams buttonRelativeParams = (RelativeLayout.LayoutParams) buttonRelative.getLayoutParams();
		buttonRelativeParams.width = loveDialogDefaultWidth;

		RelativeLayout yesButton = (RelativeLayout) loveAppPopupView.findViewById(R.id.apertain_love_popup_yes_button);
		RelativeLayout.LayoutParams yesButtonParam = (RelativeLayout.LayoutParams) yesButton.getLayoutParams();
		TextView yesButtonTv = (TextView) loveAppPopupView.findViewById(R.id.apertain_love_popup_yes_button_text);
		yesButtonTv.setTextColor(Color.BLACK);
		yesButton.setGravity(Gravity.CENTER);
		yesButton.setOnTouchListener(new TouchEffect());
        // Background choice order: a drawable id first, then a valid hex color, else the green
        // default. An invalid color string also ends on the default drawable.
        if(yesBtnBgRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Yes Button Background Resource Value :: " + yesBtnBgRes);
            }
            yesButton.setBackgroundResource(yesBtnBgRes);
        }
        else if(yesBtnColor != null){
            // Adds the '#' that stored values omit. Example: a stored "336699" becomes "#336699",
            // matches the pattern, and is parsed as an opaque color.
            yesBtnColor = "#" + yesBtnColor;
            if(colorValidate(yesBtnColor)) {
                if(ApertainUtil.isDebug()){
                    Log.d(TAG, "Yes Button Background Color Value :: " + yesBtnColor);
                }
                yesButton.setBackgroundColor(Color.parseColor(yesBtnColor));
            }
            else{
                yesButton.setBackgroundResource(R.drawable.apertain_green_button_bg);
            }
        }
        else{
            yesButton.setBackgroundResource(R.drawable.apertain_green_button_bg);
        }
        if(yesBtnTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Yes Button Text Value : " + yesBtnTextValue);
            }
            yesButtonTv.setText(yesBtnTextValue);
        }
        else{
            yesButtonTv.setText(yesBtnTxt);
        }
		// Yes dismisses this popup, opens the thank-you rating popup and then records LOVE_APP
		// true. The host stays paused; the rating popup's Remind Later, No Thanks and back paths
		// resume it.
		yesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//love app - show rating UI
				loveAppPopupWindow.dismiss();
				
				//show rating UI
				showRatingUI();
				
				ApertainDB handler = new ApertainDB(context);
				handler.updateRatingStatus(ApertainUtil.LOVE_APP, true);
				handler.close();
			}
		});
		
		RelativeLayout noButton = (RelativeLayout) loveAppPopupView.findViewById(R.id.apertain_love_popup_no_button);
		RelativeLayout.LayoutParams noButtonParams = (RelativeLayout.LayoutParams) noButton.getLayoutParams();
		TextView noButtonTv = (TextView) loveAppPopupView.findViewById(R.id.apertain_love_popup_no_button_text);
		noButtonTv.setTextColor(Color.DKGRAY);
		noButtonTv.setGravity(Gravity.CENTER);
		noButton.setOnTouchListener(new TouchEffect());
        // Same order as the Yes button: drawable id, then valid color, then the gray default.
        if(noBtnBgRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "No Button Background Resource Value :: " + noBtnBgRes);
            }
            noButton.setBackgroundResource(noBtnBgRes);
        }
        else if(noBtnColor != null){
            noBtnColor = "#" + noBtnColor;
            Log.d(TAG, "No Button Color : " + noBtnColor);
            if(colorValidate(noBtnColor)) {
                if(ApertainUtil.isDebug()){
                    Log.d(TAG, "No Button Background Color Value :: " + noBtnColor);
                }
                noButton.setBackgroundColor(Color.parseColor(noBtnColor));
            }
            else{
                noButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
            }
        }
        else{
            noButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
        }
        if(noBtnTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "No Button Text Value : " + noBtnTextValue);
            }
            noButtonTv.setText(noBtnTextValue);
        }
        else{
            noButtonTv.setText(noBtnTxt);
        }
		// No records LOVE_APP false. The APT_SHOW_FEEDBACK_UI preference then chooses between
		// opening the feedback form and resuming the host, and it defaults to true when unset or
		// when no preferences were loaded.
		noButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//not-love app. So show Give Feedback UI
				//Take Action
				loveAppPopupWindow.dismiss();
				
				ApertainDB handler = new ApertainDB(context);
				handler.updateRatingStatus(ApertainUtil.LOVE_APP, false);
				handler.close();
				
				//show give feedback UI
				boolean showFeedbackUI = true;
				if(preferences != null){
					showFeedbackUI = preferences.getBoolean("APT_SHOW_FEEDBACK_UI", true);
				}
				if(showFeedbackUI){
					showFeedbackUI();
				}
				else{
					if(resumableActivity != null){
						resumableActivity.resumeActivity();
					}
				}
			}
		});
		
		//Powered By Apertain Label
		TextView poweredByApertainTv = (TextView) loveAppPopupView.findViewById(R.id.apertain_love_popup_powered_by_apertain_tv);
        String txt = "Powered by A(P)ertain";
		poweredByApertainTv.setText(txt);
		poweredByApertainTv.setTextColor(Color.parseColor("#666666"));
		// Opens the portal address through goToUrl; nothing dismisses the love popup on this path.
		poweredByApertainTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View myView){
				//go to A(P)ertain Url
				goToUrl("https://www.feedback-portal.example");
			}
		});
		
		// Registered for every close path, including dismissals from the button handlers, so the
		// global flag is cleared whenever the popup goes away.
		loveAppPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				Apertain.isRatingPromptPopupShowing = false;
			}
		});
		
		/* Ok, adjust the padding of the window according to screen dimension and orientation */				
		if(screenOrientation % 2 == 0){
			// Even orientation: side margins are 2 percent of width and vertical margins 1 percent
			// of height. At 1080 x 1920 that gives 2160/100 = 21 px and 1920/100 = 19 px.
			loveAppTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, (dispHeight*1)/100);
			// The cast covers only dispHeight*0.5, and the division by 100 is integer: at 1920 px,
			// (int)960.0 = 960 and 960/100 = 9 px.
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.5)/100, (dispWidth*2)/100, (int)(dispHeight*0.5)/100);
			
			// Base sizes for this orientation; the screen-size ladder below then overrides the
			// button heights and sets the text sizes.
			yesButtonParam.width = defaultButtonWidth;
			yesButtonParam.height = (dispHeight*8)/100;
			yesButtonParam.setMargins(0, 0, (dispWidth*2)/100, 0);
			
			noButtonParams.width = defaultButtonWidth;
			noButtonParams.height = (dispHeight*8)/100;
			noButtonParams.setMargins((dispWidth*2)/100, 0, 0, 0);

            // The limits are tested in order, so each branch covers the range from the previous
            // limit up to its own: below 4, 4 to 5, 5 to 6, 6 to 7, and 7 inches or more. Example:
            // 5.5 inches fails the first two tests and takes the third branch, with 8 percent
            // button height and 15 and 13 dip text.
            if(screenInches < 4){
				//Small Devices
				yesButtonParam.height = (dispHeight*9)/100;
				noButtonParams.height = (dispHeight*9)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 5){
				//Normal Mobile Devices
				yesButtonParam.height = (dispHeight*8)/100;
				noButtonParams.height = (dispHeight*8)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 6){
				//Large Mobile Devices
				yesButtonParam.height = (dispHeight*8)/100;
				noButtonParams.height = (dispHeight*8)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 7){
				//Extra Large Mobile Devices
				yesButtonParam.height = (dispHeight*8)/100;
				noButtonParams.height = (dispHeight*8)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			else{
				//Tablets
				yesButtonParam.height = (dispHeight*7)/100;
				noButtonParams.height = (dispHeight*7)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}//end of if portrait
		else{
			// Landscape branch: same side margins, but thinner padding around the label (0.25
			// percent of height) and shorter buttons in every size bucket.
			loveAppTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, (dispHeight*1)/100);
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.25)/100, (dispWidth*2)/100, (int)(dispHeight*0.25)/100);
			
			yesButtonParam.height = (dispHeight*8)/100;
			yesButtonParam.width = defaultButtonWidth;
			yesButtonParam.setMargins(0, 0, (dispWidth*2)/100, 0);
			
			noButtonParams.height = (dispHeight*8)/100;
			noButtonParams.width = defaultButtonWidth;
			noButtonParams.setMargins((dispWidth*2)/100, 0, 0, 0);

            // Same bucket limits as above; at 1080 px tall, 5 percent gives 54 px buttons and the
            // small-screen 6 percent gives 64 px.
            if(screenInches < 4){
				//Small Devices
				yesButtonParam.height = (dispHeight*6)/100;
				noButtonParams.height = (dispHeight*6)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 5){
				//Normal Mobile Devices
				yesButtonParam.height = (dispHeight*5)/100;
				noButtonParams.height = (dispHeight*5)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 6){
				//Large Mobile Devices
				yesButtonParam.height = (dispHeight*5)/100;
				noButtonParams.height = (dispHeight*5)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 7){
				//Extra Large Mobile Devices
				yesButtonParam.height = (dispHeight*5)/100;
				noButtonParams.height = (dispHeight*5)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			else{
				//Tablets
				yesButtonParam.height = (dispHeight*5)/100;
				noButtonParams.height = (dispHeight*5)/100;
				
				loveAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                yesButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				noButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}//end of portrait/landscape check

        // Applied last, so it overrides both orientation branches: the card, the button row and
        // the buttons take the custom widths, and the margins are recomputed from the custom
        // width. Button heights and text sizes from the ladder are kept, and the label padding
        // uses the 0.5 percent value even in landscape.
        if(customDisplayWidth > 0){
            contentRelativeLayoutParams.width = customDisplayWidth;
            buttonRelativeParams.width = customDisplayWidth;
            yesButtonParam.width = customizedButtonWidth;
            noButtonParams.width = customizedButtonWidth;
            loveAppTextViewParams.setMargins((customDisplayWidth*2)/100, (dispHeight*1)/100, (customDisplayWidth*2)/100, (dispHeight*1)/100);
            poweredByApertainTv.setPadding(0, (int)(dispHeight*0.5)/100, (customDisplayWidth*2)/100, (int)(dispHeight*0.5)/100);

            yesButtonParam.setMargins(0, 0, (customDisplayWidth*2)/100, (dispHeight*1)/100);
            noButtonParams.setMargins((customDisplayWidth*2)/100, 0, 0, (dispHeight*1)/100);
        }
		
		return;
	}//end of showAppLoveUI function

	/**
	 * App Rating UI can be customized with string resources file
	 * Following string resources could be used to customize
	 * 
	 * apertain_thank_you -> From this value you can change the title string
	 * 
	 * apertain_rating_message -> Initial Question like "To show your love..."
	 * Here you can set custom text for those values
	 * 
	 * apertain_rate_this_app -> This is leading to Google Play link for rating. 
	 * If you want to change to something else need to change accordingly in these strings value
	 * 
	 * apertain_rating_remind -> Initial Question like "Remind me later"?
	 * Here you can set custom text for those values
	 * 
	 * apertain_no_thanks -> Initial Question like "No Thanks"?
	 * Here you can set custom text for those values
	 */
	public void showRatingUI(){

        // A card at 85 percent and stacked, near full-width buttons at 82 percent: at 1080 px that
        // is 918 px and 88560/100 = 885 px.
        int thankYouDialogDefaultWidth = (dispWidth*85)/100;
        int defaultButtonWidth = (dispWidth*82)/100;
        int customDisplayWidth = 0;
        int customizedButtonWidth = 0;
        // With a custom width the buttons take 96 percent of it; for example, 90 on 1080 px gives
        // a 972 px card and 93312/100 = 933 px buttons.
        if(thankYouDialogWidthPercent > 0){
            customDisplayWidth = ((int)(dispWidth*thankYouDialogWidthPercent))/100;
            customizedButtonWidth = (customDisplayWidth*96)/100;
        }

		// Set here and cleared by the dismiss listener. Unlike showAppLoveUI, this method neither
		// checks connectivity nor pauses the host itself.
		Apertain.isAppRatingUiShowing = true;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated once and reused across calls, in the same way as the love view.
		if(rateAppPopupView == null){
			rateAppPopupView = inflater.inflate(R.layout.apertain_rating_popup, null, false);
		}//not show yet
		// MATCH_PARENT and FILL_PARENT are the same constant, so this window is sized like the
		// other popups.
		rateAppPopupWindow = new PopupWindow(rateAppPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		rateAppPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        rateAppPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		View popupContentView = rateAppPopupWindow.getContentView();
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		popupContentView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back stores RATE_APP false and resumes the host; the isShowing check makes the
				// second key event of the pair do nothing.
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& rateAppPopupWindow != null && rateAppPopupWindow.isShowing()) {
					//Take Action
					rateAppPopupWindow.dismiss();
					
					ApertainDB handler = new ApertainDB(context);
					handler.updateRatingStatus(ApertainUtil.RATE_APP, false);
					handler.close();
					if(resumableActivity != null){
						resumableActivity.resumeActivity();
					}
					
					return true;
				}
				return false;
			}//End of onKey function
		});


        int titleTextValue = 0;
        int descriptionTextValue = 0;
        int rateAppTextValue = 0;
        int remindLaterTextValue = 0;
        int noThanksTextValue = 0;

        String rateNowButtonColor = null;
        String remindLaterBtnColor = null;
        String noThanksBtnColor = null;

        int rateNowButtonBgRes = 0;
        int remindLaterBtnRes = 0;
        int noThanksBtnRes = 0;


        // Absent keys leave 0 or null, which selects the built-in string or drawable further down.
        if(thankYouDialogTextResource != null && thankYouDialogTextResource.size() > 0){

            if(thankYouDialogTextResource.containsKey(thankYouDialogTitle)){
                titleTextValue = thankYouDialogTextResource.get(thankYouDialogTitle);
            }
            if(thankYouDialogTextResource.containsKey(thankYouDialogDescription)){
                descriptionTextValue = thankYouDialogTextResource.get(thankYouDialogDescription);
            }
            if(thankYouDialogTextResource.containsKey(thankYouDialogRateApp)){
                rateAppTextValue = thankYouDialogTextResource.get(thankYouDialogRateApp);
            }
            if(thankYouDialogTextResource.containsKey(thankYouDialogRemindLater)){
                remindLaterTextValue = thankYouDialogTextResource.get(thankYouDialogRemindLater);
            }
            if(thankYouDialogTextResource.containsKey(thankYouDialogNoThanks)){
                noThanksTextValue = thankYouDialogTextResource.get(thankYouDialogNoThanks);
            }

        }//End of check whether text values are available to set

        if(thankYouDialogBackgroundColor != null && thankYouDialogBackgroundColor.size() > 0){
            if(thankYouDialogBackgroundColor.containsKey(thankYouDialogRateApp)){
                rateNowButtonColor = thankYouDialogBackgroundColor.get(thankYouDialogRateApp);
            }
            if(thankYouDialogBackgroundColor.containsKey(thankYouDialogRemindLater)){
                remindLaterBtnColor = thankYouDialogBackgroundColor.get(thankYouDialogRemindLater);
            }
            if(thankYouDialogBackgroundColor.containsKey(thankYouDialogNoThanks)){
                noThanksBtnColor = thankYouDialogBackgroundColor.get(thankYouDialogNoThanks);
            }
        }

        if(thankYouDialogBackgroundResource != null && thankYouDialogBackgroundResource.size() > 0){
            if(thankYouDialogBackgroundResource.containsKey(thankYouDialogRateApp)){
                rateNowButtonBgRes = thankYouDialogBackgroundResource.get(thankYouDialogRateApp);
            }
            if(thankYouDialogBackgroundResource.containsKey(thankYouDialogRemindLater)){
                remindLaterBtnRes = thankYouDialogBackgroundResource.get(thankYouDialogRemindLater);
            }
            if(thankYouDialogBackgroundResource.containsKey(thankYouDialogNoThanks)){
                noThanksBtnRes = thankYouDialogBackgroundResource.get(thankYouDialogNoThanks);
            }
        }

		RelativeLayout contentLayout = (RelativeLayout) rateAppPopupView.findViewById(R.id.apertain_rating_popup_content);
		RelativeLayout.LayoutParams contentRelativeLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		contentLayout.setBackgroundResource(R.drawable.apertain_love_ui_bg);
        contentRelativeLayoutParams.width = thankYouDialogDefaultWidth;
		
		//Thank You Message
		TextView rateAppHeadingTextView = (TextView) rateAppPopupView.findViewById(R.id.apertain_rating_popup_heading_tv);
		RelativeLayout.LayoutParams rateAppHeadingTextViewParams = (RelativeLayout.LayoutParams) rateAppHeadingTextView.getLayoutParams();
        // A positive id replaces the default thank-you title.
        if(titleTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog Title Text Value :: " + titleTextValue);
            }
            rateAppHeadingTextView.setText(titleTextValue);
        }else {
            rateAppHeadingTextView.setText(R.string.apertain_thank_you);
        }
		rateAppHeadingTextView.setTextColor(Color.BLACK);
		
		//Rating Message
		TextView rateAppTextView = (TextView) rateAppPopupView.findViewById(R.id.apertain_rating_popup_tv);
		RelativeLayout.LayoutParams rateAppTextViewParams = (RelativeLayout.LayoutParams) rateAppTextView.getLayoutParams();
		Resources resources = context.getResources();
		// The default message formats appName into apertain_rating_message and is only used when
		// no description id has been set.
		String text = String.format(resources.getString(R.string.apertain_rating_message), appName);
        if(descriptionTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog Sub Title Text Value :: " + descriptionTextValue);
            }
            rateAppTextView.setText(descriptionTextValue);
        }else {
            rateAppTextView.setText(text);
        }

		rateAppTextView.setTextColor(Color.DKGRAY);
		
		//Rate Now Button
		RelativeLayout rateNowButton = (RelativeLayout) rateAppPopupView.findViewById(R.id.apertain_rating_popup_rate_now_button);
		RelativeLayout.LayoutParams rateNowButtonParam = (RelativeLayout.LayoutParams) rateNowButton.getLayoutParams();

        // Drawable id first, then a valid color, then the green default; the other two buttons
        // follow the same order with gray as their default.
        if(rateNowButtonBgRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog Rate App Button Background Resource Value :: " + rateNowButtonBgRes);
            }
            rateNowButton.setBackgroundResource(rateNowButtonBgRes);
        }
        else if(rateNowButtonColor != null){
            rateNowButtonColor = "#" + rateNowButtonColor;
            if(colorValidate(rateNowButtonColor)){
                if(ApertainUtil.isDebug()){
                    Log.d(TAG, "Thank You Dialog Rate App Button Background Color Value :: " + rateNowButtonColor);
                }
                rateNowButton.setBackgroundColor(Color.parseColor(rateNowButtonColor));
            }
            else{
                rateNowButton.setBackgroundResource(R.drawable.apertain_green_button_bg);
            }
        }
        else{
            rateNowButton.setBackgroundResource(R.drawable.apertain_green_button_bg);
        }
		
		TextView rateNowButtonTv = (TextView) rateAppPopupView.findViewById(R.id.apertain_rating_popup_rate_now_button_text);
		// The default label formats appName into apertain_rate_this_app.
		String rateText = String.format(resources.getString(R.string.apertain_rate_this_app), appName);
        if(rateAppTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog Rate App Button Text Value :: " + rateAppTextValue);
            }
            rateNowButtonTv.setText(rateAppTextValue);
        }else {
            rateNowButtonTv.setText(rateText);
        }
		rateNowButtonTv.setTextColor(Color.BLACK);
		rateNowButton.setGravity(Gravity.CENTER);
		rateNowButton.setOnTouchListener(new TouchEffect());
		// Dismisses first, then pings the store page: the store opens if it answers, the offline
		// rating form otherwise. The activity is not resumed on this path.
		rateNowButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//rate now - hide popup
				rateAppPopupWindow.dismiss();

				//check the store page, then rate in the store or offline
				new PingURLAsyncTask(ApertainUtil.STORE_PAGE_URL + context.getPackageName()).execute();
			}
		});
		
		//Rate Later Button
		RelativeLayout rateLaterButton = (RelativeLayout) rateAppPopupView.findViewById(R.id.apertain_rating_popup_rate_later_button);
		RelativeLayout.LayoutParams rateLaterButtonParam = (RelativeLayout.LayoutParams) rateLaterButton.getLayoutParams();

        if(remindLaterBtnRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog Remind Later Button Background Resource Value :: " + remindLaterBtnRes);
            }
            rateLaterButton.setBackgroundResource(remindLaterBtnRes);
        }
        else if(remindLaterBtnColor != null){
            remindLaterBtnColor = "#" + remindLaterBtnColor;
            if(colorValidate(remindLaterBtnColor)) {
                if (ApertainUtil.isDebug()) {
                    Log.d(TAG, "Thank You Dialog Remind Later Button Background Color Value :: " + remindLaterBtnColor);
                }
                rateLaterButton.setBackgroundColor(Color.parseColor(remindLaterBtnColor));
            }
            else{
                rateLaterButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
            }
        }
        else{
            rateLaterButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
        }

        TextView rateLaterButtonTv = (TextView) rateAppPopupView.findViewById(R.id.apertain_rating_popup_rate_later_button_text);
        if(remindLaterTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog Remind Later Button Text Value :: " + remindLaterTextValue);
            }
            rateLaterButtonTv.setText(remindLaterTextValue);
        }else {
            rateLaterButtonTv.setText(R.string.apertain_rating_remind);
        }
        rateLaterButtonTv.setTextColor(Color.DKGRAY);
        rateLaterButton.setGravity(Gravity.CENTER);
        rateLaterButton.setOnTouchListener(new TouchEffect());
        // Remind Later stores RATE_APP false, just as the back key does, and resumes the host.
        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remind later - hide popup
                rateAppPopupWindow.dismiss();

                ApertainDB handler = new ApertainDB(context);
                handler.updateRatingStatus(ApertainUtil.RATE_APP, false);
                handler.close();
                if (resumableActivity != null) {
                    resumableActivity.resumeActivity();
                }
            }
        });
		
		//No Thanks Button
		RelativeLayout noThanksButton = (RelativeLayout) rateAppPopupView.findViewById(R.id.apertain_rating_popup_no_thanks_button);
		RelativeLayout.LayoutParams noThanksButtonParam = (RelativeLayout.LayoutParams) noThanksButton.getLayoutParams();

        if(noThanksBtnRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog No Thanks Button Background Resource Value :: " + noThanksBtnRes);
            }
            noThanksButton.setBackgroundResource(noThanksBtnRes);
        }
        else if(noThanksBtnColor != null){
            noThanksBtnColor = "#" + noThanksBtnColor;
            if(colorValidate(noThanksBtnColor)) {
                if (ApertainUtil.isDebug()) {
                    Log.d(TAG, "Thank You Dialog No Thanks Button Background Color Value :: " + noThanksBtnColor);
                }
                noThanksButton.setBackgroundColor(Color.parseColor(noThanksBtnColor));
            }
            else{
                noThanksButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
            }
        }
        else{
            noThanksButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
        }

        TextView noThanksButtonTv = (TextView) rateAppPopupView.findViewById(R.id.apertain_rating_popup_no_thanks_button_text);
        if(noThanksTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Thank You Dialog No Thanks Button Text Value :: " + noThanksTextValue);
            }
            noThanksButtonTv.setText(noThanksTextValue);
        }else {
            noThanksButtonTv.setText(R.string.apertain_no_thanks);
        }
        noThanksButtonTv.setTextColor(Color.DKGRAY);
        noThanksButtonTv.setGravity(Gravity.CENTER);
        noThanksButton.setOnTouchListener(new TouchEffect());
        noThanksButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The feedback prompt is opened before this popup is dismissed, and the activity
                // stays paused under it. When it is skipped, the activity is resumed here.
                boolean showFeedbackUI = true;
                if(preferences != null){
                    showFeedbackUI = preferences.getBoolean("APT_SHOW_FEEDBACK_UI", true);
                }
                if(showFeedbackUI){
                    showFeedbackUI();
                }
                else if(resumableActivity != null){
                    resumableActivity.resumeActivity();
                }
                rateAppPopupWindow.dismiss();

                // RATE_APP is stored false after the dismiss, whichever branch the preference
                // check took.
                ApertainDB handler = new ApertainDB(context);
                handler.updateRatingStatus(ApertainUtil.RATE_APP, false);
                handler.close();

            }
        });
		
		//Powered By Apertain Label
		TextView poweredByApertainTv = (TextView) rateAppPopupView.findViewById(R.id.apertain_rating_popup_powered_by_apertain_tv);
        String txt = "Powered by A(P)ertain";
		poweredByApertainTv.setText(txt);
		poweredByApertainTv.setTextColor(Color.parseColor("#666666"));
		// The label on each popup opens the same portal address through goToUrl.
		poweredByApertainTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//go to A(P)ertain Url
                goToUrl("https://www.feedback-portal.example");
			}
		});
		// Clears the flag set at the top of showRatingUI on every dismiss, including the one Rate
		// Now performs before the ping starts.
		rateAppPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
                Apertain.isAppRatingUiShowing = false;
			}
		});
		
		/* Adjust Padding Depending on the Screen Dimensions */
		if (screenOrientation % 2 == 0) {
			// Even orientation: the three stacked buttons get gaps of 1 percent of height, which
			// is 19 px at 1920 px tall.
			rateAppTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, 0);
			rateAppHeadingTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, (dispHeight*1)/100);

			rateNowButtonParam.setMargins(0, (dispHeight*1)/100, 0, (dispHeight*1)/100);
			rateLaterButtonParam.setMargins(0, (dispHeight*1)/100, 0, (dispHeight*1)/100);
			noThanksButtonParam.setMargins(0, (dispHeight*1)/100, 0, 0);
			
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.5)/100, (dispWidth*2)/100, (int)(dispHeight*0.5)/100);

			// Base height of 8 percent (15360/100 = 153 px at 1920) and width from
			// defaultButtonWidth, before the ladder adjusts the heights.
			rateNowButtonParam.height = (dispHeight*8)/100;			
			rateNowButtonParam.width = defaultButtonWidth;
			rateLaterButtonParam.height = (dispHeight*8)/100;
			rateLaterButtonParam.width = defaultButtonWidth;			
			noThanksButtonParam.height = (dispHeight*8)/100;
			noThanksButtonParam.width = defaultButtonWidth;

			// Same bucket order as the love popup: under 4 inches the buttons grow to 9 percent
			// and text shrinks to 9 dip, while 7 inches or more uses 7 percent buttons and 24 dip
			// text.
			if(screenInches < 4){
				//Small Devices
				rateNowButtonParam.height = (dispHeight*9)/100;
				rateLaterButtonParam.height = (dispHeight*9)/100;
				noThanksButtonParam.height = (dispHeight*9)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 5){
				//Normal Mobile Devices
				rateNowButtonParam.height = (dispHeight*8)/100;
				rateLaterButtonParam.height = (dispHeight*8)/100;
				noThanksButtonParam.height = (dispHeight*8)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 6){
				//Large Mobile Devices
				rateNowButtonParam.height = (dispHeight*8)/100;
				rateLaterButtonParam.height = (dispHeight*8)/100;
				noThanksButtonParam.height = (dispHeight*8)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 7){
				//Extra Large Mobile Devices
				rateNowButtonParam.height = (dispHeight*8)/100;
				rateLaterButtonParam.height = (dispHeight*8)/100;
				noThanksButtonParam.height = (dispHeight*8)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			else{
				//Tablets
				rateNowButtonParam.height = (dispHeight*7)/100;
				rateLaterButtonParam.height = (dispHeight*7)/100;
				noThanksButtonParam.height = (dispHeight*7)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}//end of if portrait
		else {			
			// Landscape: margins are set only for Rate Now and Remind Later, so No Thanks keeps
			// the margins from its layout or from an earlier portrait pass.
			rateAppTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, 0);
			rateAppHeadingTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, (dispHeight*1)/100);

			rateNowButtonParam.setMargins(0, (dispHeight*1)/100, 0, 0);
			rateLaterButtonParam.setMargins(0, (dispHeight*1)/100, 0, (dispHeight*1)/100);
			
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.25)/100, (dispWidth*2)/100, (int)(dispHeight*0.25)/100);

			rateNowButtonParam.height = (dispHeight*8)/100;
			rateNowButtonParam.width = defaultButtonWidth;
			rateLaterButtonParam.height = (dispHeight*8)/100;
			rateLaterButtonParam.width = defaultButtonWidth;
			noThanksButtonParam.height = (dispHeight*8)/100;
			noThanksButtonParam.width = defaultButtonWidth;

			// At 1080 px tall the 5 percent buckets give 54 px buttons, and the small-screen 6
			// percent gives 64 px.
			if(screenInches < 4){
				//Small Devices
				rateNowButtonParam.height = (dispHeight*6)/100;
				rateLaterButtonParam.height = (dispHeight*6)/100;
				noThanksButtonParam.height = (dispHeight*6)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 5){
				//Normal Mobile Devices
				rateNowButtonParam.height = (dispHeight*5)/100;
				rateLaterButtonParam.height = (dispHeight*5)/100;
				noThanksButtonParam.height = (dispHeight*5)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 6){
				//Large Mobile Devices
				rateNowButtonParam.height = (dispHeight*5)/100;
				rateLaterButtonParam.height = (dispHeight*5)/100;
				noThanksButtonParam.height = (dispHeight*5)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 7){
				//Extra Large Mobile Devices
				rateNowButtonParam.height = (dispHeight*5)/100;
				rateLaterButtonParam.height = (dispHeight*5)/100;
				noThanksButtonParam.height = (dispHeight*5)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			else{
				//Tablets
				rateNowButtonParam.height = (dispHeight*5)/100;
				rateLaterButtonParam.height = (dispHeight*5)/100;
				noThanksButtonParam.height = (dispHeight*5)/100;
				
				rateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                rateAppTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				rateNowButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				rateLaterButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                noThanksButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}
		
		// Logs 0 when no custom width percent has been set.
		Log.d(TAG, "Thank you Dialog Custom Width : " + customDisplayWidth);
		
		// Runs after the orientation block so the custom widths win; heights, text sizes and
		// button margins from the ladder are left as they were set.
		if(customDisplayWidth > 0){
			contentRelativeLayoutParams.width = customDisplayWidth;			
			rateNowButtonParam.width = customizedButtonWidth;
			rateLaterButtonParam.width = customizedButtonWidth;
			noThanksButtonParam.width = customizedButtonWidth;
			
			rateAppTextViewParams.setMargins((customDisplayWidth*2)/100, (dispHeight*1)/100, (customDisplayWidth*2)/100, 0);
			rateAppHeadingTextViewParams.setMargins((customDisplayWidth*2)/100, (dispHeight*1)/100, (customDisplayWidth*2)/100, (dispHeight*1)/100);
			
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.5)/100, (customDisplayWidth*2)/100, (int)(dispHeight*0.5)/100);
		}
				
		return;
	}//End of showRatingUI function
	
	/**
	 * Go to Android Play Store for Rating
	 */
	private void goToPlayStoreForRating(){

        // Starts empty, so a failed lookup still builds a URI, just with an empty id.
        String appPackageName = "";
        try {
            appPackageName = context.getPackageName();
        }
        catch(Exception e){
            Log.e(TAG, "Exception while getting package name :: " + e.getMessage(), e);
        }
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + appPackageName));
			    
			// The market URI is opened only when the first activity resolving it belongs to the
			// Google Play package, as checked through isGooglePlayAvailable.
			if (isGooglePlayAvailable(context,marketIntent)) {
				context.startActivity(marketIntent);
			}
			
			//for Amazon Devices - Save in amzn://apps/android?p=<your.app.package.name>
	        Intent amzMarketIntent = new Intent(Intent.ACTION_VIEW, Uri
	            .parse("amzn://apps/android?p=" + appPackageName));
	            
	        if (isAmazonAppStoreAvailable(context, marketIntent)) {
	            context.startActivity(amzMarketIntent);
	        }
			
	        // RATE_APP is stored true whenever this method runs, whether or not a store activity
	        // was started.
	        ApertainDB handler = new ApertainDB(context);
			handler.updateRatingStatus(ApertainUtil.RATE_APP, true);
			handler.close();
	}//end of goToPlayStoreForRating function
	
	/**
	 * show Offline Rating UI, when the store url can't be reached
	 */
	private void showOfflineRatingUI(){
		
		// Cleared by the dismiss listener registered near the end of this method.
		Apertain.isOfflineRatingShowing = true;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated once. The fields below are reassigned to the same views on each call, and both
		// text inputs are emptied.
		if(offlineRateAppPopupView == null){
			offlineRateAppPopupView = inflater.inflate(R.layout.apertain_offline_rating_popup, null, false);
		}//not show yet
		offlineRateAppPopupWindow = new PopupWindow(offlineRateAppPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		offlineRateAppPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        offlineRateAppPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        View popupContentView = offlineRateAppPopupWindow.getContentView();
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		popupContentView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back only dismisses: no status is written and the host is not resumed on this
				// path.
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& offlineRateAppPopupWindow != null && offlineRateAppPopupWindow.isShowing()) {
					//Take Action
					offlineRateAppPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		
		RelativeLayout contentLayout = (RelativeLayout) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_content);
		RelativeLayout.LayoutParams contentRelativeLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();		
		// Fixed 85 percent card; the custom width percents do not apply to this popup.
		contentRelativeLayoutParams.width = (dispWidth*85)/100;
		contentLayout.setBackgroundResource(R.drawable.apertain_love_ui_bg);
				
		TextView offlineRateAppHeadingTextView = (TextView) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_heading_tv);
		offlineRateAppHeadingTextView.setText(R.string.apertain_offline_rating_ui_title);
		offlineRateAppHeadingTextView.setTextColor(Color.BLACK);
		
		ratingBar = (RatingBar) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_setRating);
		// Layer 2 of the bar's progress drawable, the filled-star layer, is tinted with SRC_ATOP.
		// The bar starts at 5 stars with the matching label.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();        
        stars.getDrawable(2).setColorFilter(Color.parseColor("#389214"), PorterDuff.Mode.SRC_ATOP);
        ratingBar.setRating(5);
        
        ratingValueTv = (TextView) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_rating_tv);
        RelativeLayout.LayoutParams ratingValueTvParams = (RelativeLayout.LayoutParams) ratingValueTv.getLayoutParams();
        ratingValueTvParams.setMargins(0, (dispHeight*2)/100, 0, (dispHeight*2)/100);
        
        ratingValueTv.setTextColor(Color.parseColor("#389214"));
        
        ratingValueTv.setText(R.string.loved_it);
        
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                ratingBar.setRating(rating);
                float ratedValue = ratingBar.getRating();
                // Whole-star values 1 to 4 map to their own labels. Any other value, including 5,
                // 0 or a half step such as 3.5, shows the loved-it label.
                if(ratedValue == 1.0){
                    ratingValueTv.setText(R.string.hated_it);
                }
                else if(ratedValue == 2.0){
                    ratingValueTv.setText(R.string.disliked_it);
                }
                else if(ratedValue == 3.0){
                    ratingValueTv.setText(R.string.its_ok);
                }
                else if(ratedValue == 4.0){
                    ratingValueTv.setText(R.string.liked_it);
                }else{
                    ratingValueTv.setText(R.string.loved_it);
                }
            }
        });
        
        //rating title
        ratingTitleEditText = (EditText) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_title_edittext);
        RelativeLayout.LayoutParams ratingTitleEditTextParams = (RelativeLayout.LayoutParams) ratingTitleEditText.getLayoutParams();
        ratingTitleEditTextParams.width = (dispWidth*80)/100;
        ratingTitleEditText.setBackgroundResource(R.drawable.apertain_edittext_bottom_border);
        ratingTitleEditTextParams.setMargins(0, (dispHeight*2)/100, 0, (dispHeight*2)/100);
        ratingTitleEditText.setHint(R.string.apertain_offline_rating_title);
        ratingTitleEditText.setPadding((dispWidth*1)/100, (dispHeight*1)/100, 0, (dispHeight*1)/100);
        ratingTitleEditText.setTextColor(Color.BLACK);
        ratingTitleEditText.setHintTextColor(Color.parseColor("#505050"));
        ratingTitleEditText.setText("");
        ratingTitleEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // The Next label and action make the soft keyboard offer a Next key, which the listener
        // below turns into a focus move.
        ratingTitleEditText.setImeActionLabel(activity.getResources().getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
        ratingTitleEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ratingTitleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

    	   @Override
    	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	        // With a soft keyboard the event is null: Next moves focus to the description,
    	        // Done and Go are consumed with no action, and any other action returns false so
    	        // the system handles it. With a hardware key event, only IME_NULL, which Enter
    	        // sends, is consumed.
    	        if(event == null){
    	            if (actionId == EditorInfo.IME_ACTION_NEXT){
    	            	ratingDescEditText.requestFocus();
    	            } else if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO) {
    	            	return false;
    	            }
    	        } else {
    	            // hardware keyboard
    	            if (actionId != EditorInfo.IME_NULL) {
    	                return false;
    	            }
    	        }
    	        return true;
    	   }
        });
        
        //rating description
        ScrollView offlineRatingUIContentScroll = (ScrollView) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_scroll);
        RelativeLayout.LayoutParams offlineRatingUIContentScrollParams = (RelativeLayout.LayoutParams) offlineRatingUIContentScroll.getLayoutParams();
                
        ratingDescEditText = (EditText) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_desc_edittext);
        RelativeLayout.LayoutParams ratingDescEditTextParams = (RelativeLayout.LayoutParams) ratingDescEditText.getLayoutParams();
        ratingDescEditTextParams.width = (dispWidth*80)/100;
        ratingDescEditText.setBackgroundResource(R.drawable.apertain_edittext_bottom_border);
        ratingDescEditTextParams.setMargins(0, (dispHeight*2)/100, 0, (dispHeight*2)/100);
        ratingDescEditText.setHint(R.string.apertain_offline_rating_description);
        ratingDescEditText.setPadding((dispWidth*1)/100, (dispHeight*1)/100, 0, (dispHeight*1)/100);
        ratingDescEditText.setTextColor(Color.BLACK);
        ratingDescEditText.setHintTextColor(Color.parseColor("#505050"));
        ratingDescEditText.setText("");
        ratingDescEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // A Done key on the description field lets the listener below close the keyboard.
        ratingDescEditText.setImeActionLabel(activity.getResources().getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        ratingDescEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ratingDescEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

     	   @Override
     	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
     	        // Done clears focus and hides the soft keyboard using this field's window token.
     	        // Next and Go are consumed with no effect, other actions fall through, and
     	        // hardware events follow the same IME_NULL rule as the title field.
     	        if(event == null){
     	            if (actionId == EditorInfo.IME_ACTION_DONE){
     	            	ratingDescEditText.clearFocus();
     	            	//Close the soft Keyboard	
     	            	InputMethodManager inputMethodManager = 
     	                        (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
     	                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
     	            } else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
     	            	return false;
     	            }
     	        } else {
     	            // hardware keyboard
     	            if (actionId != EditorInfo.IME_NULL) {
     	                return false;
     	            }
     	        }
     	        return true;
     	   }
         });
        ratingDescEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        
        //Submit Button
        TextView submitTv = (TextView) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_submit);
        submitTv.setText(R.string.submit);
        RelativeLayout.LayoutParams submitTvParams = (RelativeLayout.LayoutParams) submitTv.getLayoutParams();
        // The right margin casts dispWidth*2.5 before dividing: at 1080 px, (int)2700.0 = 2700 and
        // 2700/100 = 27 px.
        submitTvParams.setMargins(0, (dispHeight*6)/100, (int)(dispWidth * 2.5)/100, (dispHeight*2)/100);
        submitTv.setTextColor(Color.parseColor("#5ca7b7"));
        submitTv.setTypeface(null, Typeface.BOLD);
        submitTv.setOnClickListener(new View.OnClickListener(){
			// Submit truncates the float rating, so 3.5 stars is saved as 3. Title and description
			// may be empty and are stored as typed, with no required check, unlike the feedback
			// form.
			@Override
			public void onClick(View v) {
				//Get NO. of Stars
				int ratedValue = (int) ratingBar.getRating();
				String ratingTitle = ratingTitleEditText.getText().toString();
				String ratingDesc = ratingDescEditText.getText().toString();
				
				//Insert the Rating UI Details into DB
				ApertainDB handler = new ApertainDB(context);
				// The rating is saved locally through insertRatedValue; this handler does not
				// change the RATE_APP status.
				handler.insertRatedValue(ratedValue, ratingTitle, ratingDesc);
				handler.close();
				
				if(ApertainUtil.isDebug()){
                    Log.d(TAG, "While Submitting Rating : Rated Value : " + ratedValue);
                    Log.d(TAG, "While Submitting Rating : Rating Title : " + ratingTitle);
                    Log.d(TAG, "While Submitting Rating : Rating Description : " + ratingDesc);
                }
				
				//Dismiss the Popup Dialog
				offlineRateAppPopupWindow.dismiss();
			}
		});
        
        //Powered by A(P)ertain Label
        TextView poweredByApertainTv = (TextView) offlineRateAppPopupView.findViewById(R.id.apertain_offline_rating_popup_powered_by_apertain_tv);
        // This label is read from a string resource, unlike the literal text on the other popups.
        String txt = activity.getResources().getString(R.string.powered_by_apertain);
		poweredByApertainTv.setText(txt);
		poweredByApertainTv.setTextColor(Color.parseColor("#666666"));
		poweredByApertainTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//go to A(P)ertain Official Site
				goToUrl("https://www.feedback-portal.example");
			}
		});
		
		offlineRateAppPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				Apertain.isOfflineRatingShowing = false;
			}
		});
		
		/* Ok, adjust the padding of the window according to screen dimension and orientation */				
		if(screenOrientation % 2 == 0){
			//Portrait Mode
			offlineRateAppHeadingTextView.setPadding((dispWidth*2)/100, (dispHeight*3)/100, 0, 0);
			poweredByApertainTv.setPadding((dispWidth*1)/100, (dispHeight*1)/100, (dispWidth*1)/100, (dispHeight*1)/100);
			// Only the even-orientation branch caps the scroll area at 60 percent of height (1152
			// px at 1920); the other branch keeps the layout's height.
			offlineRatingUIContentScrollParams.height = (dispHeight*60)/100;
			
			// This popup uses four buckets with a 4.5-inch split: below 4 and from 4 to 4.5 both
			// use 15 dip, 4.5 to 7 uses 20 dip, and 7 or more uses 28 dip.
			if(screenInches < 4){
				//Small Devices
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			}
			else if(screenInches < 4.5){
				//Normal Mobile Devices
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			}
			else if(screenInches < 7){
				//Normal Mobile Devices
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
			else{
				//Tablets
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			}
		}//end of if portrait
		else{
			//Landscape Mode
			offlineRateAppHeadingTextView.setPadding((dispWidth*2)/100, (dispHeight*1)/100, 0, 0);
			poweredByApertainTv.setPadding((dispWidth*1)/100, (dispHeight*1)/100, (dispWidth*1)/100, (dispHeight*1)/100);
			
			// Landscape uses the same ladder; only the heading's top padding differs, 1 percent of
			// height instead of 3.
			if(screenInches < 4){
				//Small Devices
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			}
			else if(screenInches < 4.5){
				//Normal Mobile Devices
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			}
			else if(screenInches < 7){
				//Normal Mobile Devices
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
			else{
				//Tablets
				offlineRateAppHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				submitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			}
		}		
		return;
	}//end of showOfflineRatingUI function

	/**
	 * Checks whether the intent is handled by Google Play
	 */
	public boolean isGooglePlayAvailable(Context context, Intent intent) {
		boolean toRet = false;
		String INTENT_TYPE = "google";
		// Delegates with the store key "google", so the answer depends only on which package
		// resolves the intent first.
		toRet = isIntentAvailable(INTENT_TYPE, context, intent);
		return toRet;
	}

	/**
	 * Checks whether the intent is handled by the Amazon Appstore
	 */
	public boolean isAmazonAppStoreAvailable(Context context, Intent intent) {
		boolean toRet = false;
		String INTENT_TYPE = "amazon";
		// Same check using the store key "amazon".
		toRet = isIntentAvailable(INTENT_TYPE, context, intent);
		return toRet;
	}

	/**
	 * Checks whether the first activity resolving the intent belongs to the given store ("google" or "amazon")
	 */
	public boolean isIntentAvailable(String store, Context context, Intent intent) { 
		boolean toRet = false; 
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the results to activities that accept the default category,
		// which are the ones startActivity can launch for an implicit intent.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
		            PackageManager.MATCH_DEFAULT_ONLY); 

		// Only the first match is inspected, so with several handlers the answer depends on list
		// order. An empty list means no handler and returns false.
		if (list.size() > 0) {
			ResolveInfo info = list.get(0);
			ActivityInfo activityInfo = info.activityInfo;
			ApplicationInfo applicationInfo = activityInfo.applicationInfo;
			String backupAgentName = applicationInfo.backupAgentName;
			String className = applicationInfo.className;
			String dataDir = applicationInfo.dataDir;
			String packageName = applicationInfo.packageName;
			String manageSpaceActivityName = applicationInfo.manageSpaceActivityName;
			String name = applicationInfo.name;
			String nativeLibraryDir = applicationInfo.nativeLibraryDir;
			String priority =  info.priority + "";
			String resolvePackageName =  info.resolvePackageName;
			String serviceInfo =  info.serviceInfo + "";
			String specificIndex = info.specificIndex + "";
			String googleStorePackage = "com.android.vending";
			String amazonAppStorePackage = "com.amazon.venezia.intentproxy";


			// Prefix tests on the resolving package, paired with the store key: "google" accepts
			// only com.android.vending and "amazon" accepts only the Amazon intent proxy package.
			if (packageName.startsWith(googleStorePackage) && store.startsWith("google")){
				toRet = true;

			}

			if (packageName.startsWith(amazonAppStorePackage) && store.startsWith("amazon")){
				toRet = true;
			}

		}

		return toRet; 
	}//end of isIntentAvailable function

	/**
	 * Shows the Give Feedback UI, e.g. when the no love / disagree button is clicked by user
	 * Following string resources could be used to customize
	 * 
	 * apertain_give_feedback -> Title string
	 * 
	 * apertain_message_auto_body_no_love -> Give Feedback Message
	 * Here you can set custom text for those values
	 * 
	 * apertain_intro_dialog_edittext_hint -> Hint Text, Change this String Value
	 * 
	 * apertain_skip -> "Skip" Button String Value, Modify this value to custom text
	 * 
	 * apertain_send -> "Send" Button String Value, Modify this value to custom text
	 * 
	 */
	public void showFeedbackUI(){

        // Set before any other work and cleared by the dismiss listener. This method does not
        // pause the host, but back, a successful Send and Skip each resume it.
        Apertain.isFeedbackPromptPopupShowing = true;

        // Defaults at 1080 px: the card is 918 px, the text box 87480/100 = 874 px and each button
        // 432 px.
        int feedbackDialogDefaultWidth = (dispWidth*85)/100;
        int feedbackEdittextDefaultWidth = (dispWidth*81)/100;
        int defaultButtonWidth = (dispWidth*40)/100;
        int customDisplayWidth = 0;
        int customizedButtonWidth = 0;
        int customizedEditTextWidth = 0;
        // With a custom percent, the buttons take 47 percent and the text box 96 percent of the
        // custom width; for 90 on 1080 px that is 972, 456 and 933 px.
        if(feedbackDialogWidthPercent > 0){
            customDisplayWidth = ((int)(dispWidth*feedbackDialogWidthPercent))/100;
            customizedButtonWidth = (customDisplayWidth*47)/100;
            customizedEditTextWidth = (customDisplayWidth*96)/100;
        }

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(feedbackPopupView == null){
			feedbackPopupView = inflater.inflate(R.layout.apertain_feedback_popup, null, false);
		}//not show yet

        feedbackPopupWindow = new PopupWindow(feedbackPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		feedbackPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        feedbackPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		View popupContentView = feedbackPopupWindow.getContentView();
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		popupContentView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back stores SEND_FEEDBACK false and resumes the host, just as Skip does.
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& feedbackPopupWindow != null && feedbackPopupWindow.isShowing()) {
					//Take Action
					feedbackPopupWindow.dismiss();
					
					ApertainDB handler = new ApertainDB(context);
					handler.updateRatingStatus(ApertainUtil.SEND_FEEDBACK, false);
					handler.close();
					if(resumableActivity != null){
						resumableActivity.resumeActivity();
					}
					
					return true;
				}
				return false;
			}//End of onKey function
		});


        int titleTextValue = 0;
        int subTitleTextValue = 0;
        int feedbackEditHintTextValue = 0;
        int skipBtnTextValue = 0;
        int sendBtnTextValue = 0;

        String sendButtonColor = null;
        String skipButtonColor = null;

        int sendButtonBgRes = 0;
        int skipButtonBgRes = 0;


        // Missing keys leave 0 or null, which selects the built-in strings and drawables.
        if(feedbackDialogTextResource != null && feedbackDialogTextResource.size() > 0){

            if(feedbackDialogTextResource.containsKey(giveFeedbackDialogTitle)){
                titleTextValue = feedbackDialogTextResource.get(giveFeedbackDialogTitle);
            }
            if(feedbackDialogTextResource.containsKey(giveFeedbackDialogSubTitle)){
                subTitleTextValue = feedbackDialogTextResource.get(giveFeedbackDialogSubTitle);
            }
            if(feedbackDialogTextResource.containsKey(giveFeedbackDialogTextHint)){
                feedbackEditHintTextValue = feedbackDialogTextResource.get(giveFeedbackDialogTextHint);
            }
            if(feedbackDialogTextResource.containsKey(giveFeedbackDialogSkip)){
                skipBtnTextValue = feedbackDialogTextResource.get(giveFeedbackDialogSkip);
            }
            if(feedbackDialogTextResource.containsKey(giveFeedbackDialogSend)){
                sendBtnTextValue = feedbackDialogTextResource.get(giveFeedbackDialogSend);
            }

        }//End of check whether text values are available to set

        if(feedbackDialogBackgroundColor != null && feedbackDialogBackgroundColor.size() > 0){
            if(feedbackDialogBackgroundColor.containsKey(giveFeedbackDialogSend)){
                sendButtonColor = feedbackDialogBackgroundColor.get(giveFeedbackDialogSend);
            }
            if(feedbackDialogBackgroundColor.containsKey(giveFeedbackDialogSkip)){
                skipButtonColor = feedbackDialogBackgroundColor.get(giveFeedbackDialogSkip);
            }
        }

        if(feedbackDialogBackgroundResource != null && feedbackDialogBackgroundResource.size() > 0){
            if(feedbackDialogBackgroundResource.containsKey(giveFeedbackDialogSend)){
                sendButtonBgRes = feedbackDialogBackgroundResource.get(giveFeedbackDialogSend);
            }
            if(feedbackDialogBackgroundResource.containsKey(giveFeedbackDialogSkip)){
                skipButtonBgRes = feedbackDialogBackgroundResource.get(giveFeedbackDialogSkip);
            }
        }


		RelativeLayout contentLayout = (RelativeLayout) feedbackPopupView.findViewById(R.id.apertain_feedback_popup_content);
		RelativeLayout.LayoutParams contentRelativeLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		contentRelativeLayoutParams.width = feedbackDialogDefaultWidth;
		contentLayout.setBackgroundResource(R.drawable.apertain_love_ui_bg);
		
		TextView feedbackHeadingTextView = (TextView) feedbackPopupView.findViewById(R.id.apertain_feedback_heading_tv);
		RelativeLayout.LayoutParams feedbackHeadingTextViewParams = (RelativeLayout.LayoutParams) feedbackHeadingTextView.getLayoutParams();

        if(titleTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Title Text Value :: " + titleTextValue);
            }
            feedbackHeadingTextView.setText(titleTextValue);
        }else{
            feedbackHeadingTextView.setText(R.string.apertain_give_feedback);
        }
		feedbackHeadingTextView.setTextColor(Color.BLACK);
		
		//feedback message
		feedbackSubHeadingTextView = (TextView) feedbackPopupView.findViewById(R.id.apertain_feedback_sub_heading_tv);
		RelativeLayout.LayoutParams feedbackSubHeadingTextViewParams = (RelativeLayout.LayoutParams) feedbackSubHeadingTextView.getLayoutParams();
		Resources resources = context.getResources();
        feedbackSubHeadingTextView.setTextColor(Color.DKGRAY);
        if(subTitleTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Title Text Value :: " + subTitleTextValue);
            }
            // The sub-heading is resolved to a String and kept in feedbackSubHeadingText because
            // the Send and focus handlers rebuild the displayed text from it later.
            feedbackSubHeadingText = resources.getString(subTitleTextValue);
        }
        else {
            feedbackSubHeadingText = resources.getString(R.string.apertain_message_auto_body_no_love);
        }
		feedbackSubHeadingTextView.setText(feedbackSubHeadingText);
		
		//feedback edittext
		feedbackContentEditText = (EditText) feedbackPopupView.findViewById(R.id.apertain_feedback_content_et);
		RelativeLayout.LayoutParams feedbackContentETLayoutParams = (RelativeLayout.LayoutParams) feedbackContentEditText.getLayoutParams();
		feedbackContentETLayoutParams.width = feedbackEdittextDefaultWidth;
		// The view is reused, so text left from a previous showing is cleared here.
		feedbackContentEditText.setText("");
		feedbackContentEditText.setHintTextColor(Color.parseColor("#777777"));
		feedbackContentEditText.setFocusable(true);   
		feedbackContentEditText.setTextColor(Color.BLACK);
        feedbackContentEditText.setBackgroundResource(R.drawable.apertain_edittext_bg);
        if(feedbackEditHintTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Hint Text Value :: " + feedbackEditHintTextValue);
            }
            feedbackContentEditText.setHint(feedbackEditHintTextValue);
        }else{
            feedbackContentEditText.setHint(R.string.apertain_intro_dialog_edittext_hint);
        }

		feedbackContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        // Once the box gains focus, the sub-heading returns to its base text in black,
		        // undoing the red required marker added by Send.
		        if(hasFocus){
		        	feedbackSubHeadingTextView.setText(feedbackSubHeadingText);		        	
		        	feedbackSubHeadingTextView.setTextColor(Color.BLACK);
		        }
		    
		    }
		});
		
		//Send Button
		RelativeLayout sendButton = (RelativeLayout) feedbackPopupView.findViewById(R.id.apertain_feedback_popup_yes_button);
		RelativeLayout.LayoutParams sendButtonParam = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
        if(sendButtonBgRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Send Button Background Resource Value :: " + sendButtonBgRes);
            }
            sendButton.setBackgroundResource(sendButtonBgRes);
        }
        else if(sendButtonColor != null){
            sendButtonColor = "#" + sendButtonColor;
            if(colorValidate(sendButtonColor)) {
                if(ApertainUtil.isDebug()){
                    Log.d(TAG, "Give Feedback Dialog Send Button Background Color Value :: " + sendButtonColor);
                }
                sendButton.setBackgroundColor(Color.parseColor(sendButtonColor));
            }
            else{
                sendButton.setBackgroundResource(R.drawable.apertain_green_button_bg);
            }
        }
        else{
            sendButton.setBackgroundResource(R.drawable.apertain_green_button_bg);
        }
		TextView sendButtonTv = (TextView) feedbackPopupView.findViewById(R.id.apertain_feedback_popup_yes_button_text);
        if(sendBtnTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Send Button Text Value :: " + sendBtnTextValue);
            }
            sendButtonTv.setText(sendBtnTextValue);
        }else{
            sendButtonTv.setText(R.string.apertain_send);
        }
        sendButtonTv.setTextColor(Color.BLACK);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setOnTouchListener(new TouchEffect());
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//send the entered feedback
				feedback = feedbackContentEditText.getText().toString();
				// Empty input keeps the popup open: the sub-heading gains the apertain_required
				// text in parentheses and turns red, and nothing is stored or sent.
				// Whitespace-only text has a length above zero and goes through.
				if(feedback == null || (feedback != null && feedback.length() <= 0)){
					//show message - Feedback is Required
                    String required = feedbackPopupView.getResources().getString(R.string.apertain_required);
					feedbackSubHeadingTextView.setText(feedbackSubHeadingText + " (" + required + ")");
					feedbackSubHeadingTextView.setTextColor(Color.RED);
					return;
				}

				
				//get next feedback id to be updated
				ApertainDB handler = new ApertainDB(context);
				// Read before insertUserFeedback runs, and later passed to the uploader together
				// with the same text.
				int newFeedbackID = handler.newFeedBackId();
				long whenFeedbackSent = ApertainUtil.getCurrentTimeMillis();
				
				//update flag for sending feedback
				handler.updateRatingStatus(ApertainUtil.SEND_FEEDBACK, true);
				
				//update USER_FEEDBACK DB
				handler.insertUserFeedback(feedback);				
				// For an id n above 1, the previous feedback n-1 gets reply-sent status 1; id 1
				// has no predecessor and skips the update. Example: id 4 updates id 3.
				if(newFeedbackID > 1){
					handler.updateReplySentStatus(newFeedbackID - 1, 1);
				}
				handler.close();
				
				//upload feedback to server
				if(feedbackUploader == null){
					// One uploader per instance, created on the first send and released in
					// destroy.
					feedbackUploader = new FeedbackUploader(context);
				}
				// The upload starts only after the local database has been updated and closed.
				feedbackUploader.uploadFeedback(newFeedbackID, feedback);
				
				//Dismiss the Popup Dialog
				feedbackPopupWindow.dismiss();
				if(resumableActivity != null){
					resumableActivity.resumeActivity();
				}
			}
		});
		
		
		//Skip Button
		RelativeLayout skipButton = (RelativeLayout) feedbackPopupView.findViewById(R.id.apertain_feedback_popup_no_button);
		RelativeLayout.LayoutParams skipButtonParam = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
        if(skipButtonBgRes > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Skip Button Background Resource Value :: " + skipButtonBgRes);
            }
            skipButton.setBackgroundResource(skipButtonBgRes);
        }
        else if(skipButtonColor != null){
            skipButtonColor = "#" + skipButtonColor;
            if(colorValidate(skipButtonColor)) {
                if(ApertainUtil.isDebug()){
                    Log.d(TAG, "Give Feedback Dialog Skip Button Background Resource Value :: " + skipButtonColor);
                }
                skipButton.setBackgroundColor(Color.parseColor(skipButtonColor));
            }
            else{
                skipButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
            }
        }
        else{
            skipButton.setBackgroundResource(R.drawable.apertain_gray_button_bg);
        }
		TextView skipButtonTv = (TextView) feedbackPopupView.findViewById(R.id.apertain_feedback_popup_no_button_text);

        if(skipBtnTextValue > 0){
            if(ApertainUtil.isDebug()){
                Log.d(TAG, "Give Feedback Dialog Skip Button Text Value :: " + skipBtnTextValue);
            }
            skipButtonTv.setText(skipBtnTextValue);
        }else{
            skipButtonTv.setText(R.string.apertain_skip);
        }
        skipButtonTv.setTextColor(Color.DKGRAY);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setOnTouchListener(new TouchEffect());
		// Skip stores SEND_FEEDBACK false, just as the back key does.
		skipButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//skip feedback - hide popup
				feedbackPopupWindow.dismiss();
				
				ApertainDB handler = new ApertainDB(context);
				handler.updateRatingStatus(ApertainUtil.SEND_FEEDBACK, false);
				handler.close();
				if(resumableActivity != null){
					resumableActivity.resumeActivity();
				}
			}
		});
		
		//Powered By Apertain Label
		TextView poweredByApertainTv = (TextView) feedbackPopupView.findViewById(R.id.apertain_feedback_popup_powered_by_apertain_tv);
        String txt = "Powered by A(P)eratin";
		poweredByApertainTv.setText(txt);
		poweredByApertainTv.setTextColor(Color.parseColor("#666666"));
		poweredByApertainTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//go to A(P)ertain Url
                goToUrl("https://www.feedback-portal.example");
			}
		});
		// Clears the prompt flag on every dismiss, including after a successful Send.
		feedbackPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
                Apertain.isFeedbackPromptPopupShowing = false;
            }
		});
		
		/* Adjust Padding Depending on the Screen Dimensions */
		if (screenOrientation % 2 == 0) {
			
			// Even orientation: the text box is 22 percent of height (42240/100 = 422 px at 1920),
			// and the buttons sit 2 percent of height below it.
			feedbackHeadingTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, 0);
			feedbackSubHeadingTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, (dispHeight*1)/100);
			feedbackContentETLayoutParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, 0, 0);
			sendButtonParam.setMargins(0, (dispHeight*2)/100, (dispWidth*2)/100, 0);
			skipButtonParam.setMargins((dispWidth*2)/100, (dispHeight*2)/100, 0, 0);
			
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.5)/100, (dispWidth*2)/100, (int)(dispHeight*0.5)/100);
			sendButtonParam.height = (dispHeight*8)/100;			
			sendButtonParam.width = defaultButtonWidth;
			skipButtonParam.height = (dispHeight*8)/100;
			skipButtonParam.width = defaultButtonWidth;


			feedbackContentETLayoutParams.height = (dispHeight*22)/100;

			// Same five buckets as the other popups, with the text box font following the
			// sub-heading size.
			if(screenInches < 4){
				//Small Devices
				sendButtonParam.height = (dispHeight*9)/100;
				skipButtonParam.height = (dispHeight*9)/100;
				
				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 5){
				//Normal Mobile Devices
				sendButtonParam.height = (dispHeight*8)/100;
				skipButtonParam.height = (dispHeight*8)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 6){
				//Large Mobile Devices
				sendButtonParam.height = (dispHeight*8)/100;
				skipButtonParam.height = (dispHeight*8)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 7){
				//Extra Large Mobile Devices
				sendButtonParam.height = (dispHeight*8)/100;
				skipButtonParam.height = (dispHeight*8)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			else{
				//Tablets
				sendButtonParam.height = (dispHeight*7)/100;
				skipButtonParam.height = (dispHeight*7)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}//end of if portrait
		else {			
			// Landscape: the text box is 18 percent of height (19440/100 = 194 px at 1080), with 1
			// percent gaps above the buttons.
			feedbackHeadingTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, 0);
			feedbackSubHeadingTextViewParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, (dispWidth*2)/100, (dispHeight*1)/100);
			feedbackContentETLayoutParams.setMargins((dispWidth*2)/100, (dispHeight*1)/100, 0, 0);
			sendButtonParam.setMargins(0, (dispHeight*1)/100, (dispWidth*2)/100, 0);
			skipButtonParam.setMargins((dispWidth*2)/100, (dispHeight*1)/100, 0, 0);
			
			poweredByApertainTv.setPadding(0, (int)(dispHeight*0.25)/100, (dispWidth*2)/100, (int)(dispHeight*0.25)/100);
			sendButtonParam.height = (dispHeight*8)/100;
			sendButtonParam.width = defaultButtonWidth;
			skipButtonParam.height = (dispHeight*8)/100;
			skipButtonParam.width = defaultButtonWidth;

			feedbackContentETLayoutParams.height = (dispHeight*18)/100;

			if(screenInches < 4){
				//Small Devices
				sendButtonParam.height = (dispHeight*6)/100;
				skipButtonParam.height = (dispHeight*6)/100;
				
				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 5){
				//Normal Mobile Devices
				sendButtonParam.height = (dispHeight*5)/100;
				skipButtonParam.height = (dispHeight*5)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 6){
				//Large Mobile Devices
				sendButtonParam.height = (dispHeight*5)/100;
				skipButtonParam.height = (dispHeight*5)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
			}
			else if(screenInches < 7){
				//Extra Large Mobile Devices
				sendButtonParam.height = (dispHeight*5)/100;
				skipButtonParam.height = (dispHeight*5)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			else{
				//Tablets
				sendButtonParam.height = (dispHeight*5)/100;
				skipButtonParam.height = (dispHeight*5)/100;

				feedbackHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                feedbackSubHeadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				feedbackContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				sendButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				skipButtonTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}

        // Overrides the widths and margins from either orientation with values derived from the
        // custom width. The box height and text sizes stay, and the label padding switches to 0.75
        // percent of height.
        if(customDisplayWidth > 0){
            sendButtonParam.width = customizedButtonWidth;
            skipButtonParam.width = customizedButtonWidth;
            contentRelativeLayoutParams.width = customDisplayWidth;
            feedbackContentETLayoutParams.width = customizedEditTextWidth;
            feedbackHeadingTextViewParams.setMargins((customDisplayWidth*2)/100, (dispHeight*1)/100, (customDisplayWidth*2)/100, 0);
            feedbackSubHeadingTextViewParams.setMargins((customDisplayWidth*2)/100, (dispHeight*1)/100, (customDisplayWidth*2)/100, (dispHeight*1)/100);
            feedbackContentETLayoutParams.setMargins((customDisplayWidth*2)/100, (dispHeight*1)/100, 0, 0);
            sendButtonParam.setMargins(0, (dispHeight*2)/100, (customDisplayWidth*2)/100, 0);
            skipButtonParam.setMargins((customDisplayWidth*2)/100, (dispHeight*2)/100, 0, 0);
            poweredByApertainTv.setPadding(0, (int)(dispHeight*0.75)/100, (customDisplayWidth*2)/100, (int)(dispHeight*0.75)/100);
        }

		return;
	}//End of showFeedbackUI


	private void goToUrl (String url) {

		// Builds an ACTION_VIEW intent for the address and starts it from the stored activity.
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		activity.startActivity(launchBrowser);

	}//End of goToUrl function

	/**
	 * Shows the Support Chatter UI in case if you want to show or 
	 * need to provide user some support / responses from the user
	 */
	public void showSupportChatterUI(){

		// Created and initialized with the current activity on first use only; later calls reuse
		// it even if initialize has since been given a different activity.
		if(messageCenter == null){
			messageCenter = new MessageCenterUI();
			messageCenter.initialize(activity);
		}

		messageCenter.showMessageCenterUI();

	}//end of showSupportChatterUI function

	/**
	 * show leaderboard user interface for the same, which would contain new and previous days high scores
	 */
	public void showLeaderboardUI(){

		// Shared with saveHighScore: whichever of the two runs first creates and initializes the
		// LeaderboardUI.
		if(leaderboardUI == null){
			leaderboardUI = new LeaderboardUI();
			leaderboardUI.initialize(activity);
		}

		leaderboardUI.showLeaderboardUI();

	}//end of showLeaderboardUI function

	/**
	 * During gameplay or wherever required you could save the high score values
	 * @param userName User's Name for the high score
	 * @param highScore Game Score value required to be saved
	 * @param gameDurationTime Total Gameplay time
	 * @param gameEndedTime Time at which the game ended
	 */
	public void saveHighScore(String userName, int highScore, long gameDurationTime, long gameEndedTime){

		// Scores can be saved before the leaderboard has ever been shown, because this creates it
		// on demand.
		if(leaderboardUI == null){
			leaderboardUI = new LeaderboardUI();
			leaderboardUI.initialize(activity);
		}

		leaderboardUI.saveHighScore(userName, highScore, gameDurationTime, gameEndedTime);
	}//end of saveHighScore function

	/**
	 * use this function to check whether you have unread feedback responses to read
	 * @return 0 -if no responses, unread count - if there are responses yet to be read
	 */
	public int hasUnreadResponses(){
		int toRet = 0;

		ApertainDB apertainDB = new ApertainDB(context);
		toRet = apertainDB.getUnreadResponseCount();
		// The unread count is read first, and pending feedback ids are fetched only when that
		// count is 0 or less. The method returns that first count, so responses pulled in by this
		// call show up only on a later call.
		if(toRet <= 0){
			List<Integer> toBeFetchedFeedbackIDs = apertainDB.getToBeFetchedFeedbackIDs();
			// Nothing is started when no feedback id is waiting for a response.
			if(toBeFetchedFeedbackIDs.size() > 0){
				processFetchResponsesForFeedback(toBeFetchedFeedbackIDs);
			}
		}
		apertainDB.close();

		return toRet;
	}//end of hasUnreadResponses

	/**
	 * Called through FeedbackUIUpdater; here the flag is only stored, and isUILoading reads it
	 * back.
	 */
	@Override
	public void setUILoading(boolean flag){
		isUILoading = flag;
	}//end of setUILoading

	public boolean isUILoading(){
		return isUILoading;
	}//end of isUILoading function

	/**
	 * process fetch responses
	 */
	private void processFetchResponsesForFeedback(List<Integer> toBeFetchedFeedbackIDs){

		ApertainDB apertainDB = new ApertainDB(context);

		// One ApertainMessageUtil per id, each with this object registered as its callback, so
		// replies arrive in updateFeedbackResponseUI.
		for(int i = 0; i < toBeFetchedFeedbackIDs.size(); i++){

			int toBeFetchedFeedbackID = toBeFetchedFeedbackIDs.get(i);
			FeedbackInfo toBeFetchedFeedbackInfo = apertainDB.getUserFeedBackInfo(toBeFetchedFeedbackID);

			String deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
			String appUniqueID = DroidDeviceUtil.getAppUniqueID(context);
			ApertainMessageUtil messageUtil = new ApertainMessageUtil(toBeFetchedFeedbackInfo);
			messageUtil.addResponseFetchedCallback(this);

			messageUtil.getFeedbackResponse(deviceUniqueID, appUniqueID);

			// Only the processor for the final id in the list is marked as the last one.
			if(i == toBeFetchedFeedbackIDs.size() - 1){
				messageUtil.setLastOne(true);
			}
			// Created on first use; the list grows across calls until destroyMessageCenter clears
			// it.
			if(apertainMessageProcessors == null){
				apertainMessageProcessors = new ArrayList<ApertainMessageUtil>();
			}
			apertainMessageProcessors.add(messageUtil);

		}

		apertainDB.close();

	}//end of processFetchResponsesForFeedback function

	/* (non-Javadoc)
	 * @see com.bradenor.apertain.ui.messages.FeedbackUIUpdater#updateFeedbackResponseUI(int, long, java.lang.String, int, long, java.lang.String, boolean)
	 */
	@Override
	public void updateFeedbackResponseUI(int feedbackViewedStatus,
			long feedbackViewedTime, String responseMessage,
			int fetchedFeedbackID, long respondedTime, String respondedBy,
			boolean lastOne) {

		// Each response callback writes one reply into the local store through a short-lived
		// ApertainDB.
		ApertainDB db = new ApertainDB(context);
		db.updateUserFeedback(feedbackViewedStatus, feedbackViewedTime, responseMessage, fetchedFeedbackID, respondedTime, respondedBy);
		db.close();
		// The loading flag is cleared only when a callback passes lastOne as true.
		if(lastOne){
			isUILoading = false;
		}

	}//end of updateFeedbackResponseUI function

	/* (non-Javadoc)
	 * @see com.bradenor.apertain.ui.messages.FeedbackUIUpdater#updateFeedbackDeliveredUI(int, long)
	 */
	@Override
	public void updateFeedbackDeliveredUI(int feedbackID, long feedbackSentTime) {


	}//end of updateFeedbackDeliveredUI	

	private void destroyRatingUI(){


	}//end of destroyRatingUI function

	private void destroyMessageCenter(){

		// Each processor's destroy is called before the list is cleared and released.
		if(apertainMessageProcessors != null){
			for(ApertainMessageUtil messageUtil : apertainMessageProcessors){
				messageUtil.destroy();
				messageUtil = null;
			}
			apertainMessageProcessors.clear();
			apertainMessageProcessors = null;
		}

	}//end of destroyMessageCenter

	/**
	 * Drops only the reference; the next leaderboard or high-score call builds and initializes a
	 * fresh LeaderboardUI.
	 */
	private void destroyLeaderboardUI(){
		if(leaderboardUI != null){
			leaderboardUI = null;
		}
	}//end of destroyLeaderboardUI

	/**
	 * Releases the helpers and references built up here. The static customization maps are
	 * untouched, so values set through the setters carry over to later instances.
	 */
	public void destroy(){

		destroyRatingUI();
		destroyMessageCenter();
		destroyLeaderboardUI();

		// The uploader is destroyed as well as released, so a later Send creates a new one.
		if(feedbackUploader != null){
			feedbackUploader.destroy();
			feedbackUploader = null;
		}
		if(resumableActivity != null){
			resumableActivity = null;
		}
		if(loveAppPopupWindow != null){
			loveAppPopupWindow = null;
		}
		if(rateAppPopupView != null){
			rateAppPopupView = null;
		}
		if(feedbackPopupWindow != null){
			feedbackPopupWindow = null;
		}


	}//end of destroy function


	/**
	 * Called before each Color.parseColor in the popups; the pattern is compiled again on every
	 * call.
	 */
	public boolean colorValidate(String hexColorCode){
		pattern = Pattern.compile(HEX_PATTERN);
		matcher = pattern.matcher(hexColorCode);
		return matcher.matches();
	}//end of colorValidate function


	/**
	 * showing the loading Dialog
	 */
	private void showLoadingDialog(){

		// A new dialog is created on each call and tied to the activity context, replacing any
		// previous reference.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		pDialog.show();

	}//end of showLoadingDialog function


	/**
	 * hiding the loading Dialog
	 */
	private void hideLoadingDialog(){

		// The null check and the reset make a second hide do nothing.
		if (pDialog != null){
			pDialog.dismiss();
			pDialog = null;
		}

	}//end of hideLoadingDialog function

}//end of ShowApertainUI class
