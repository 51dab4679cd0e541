/*
 * Builds and runs an in-app support chat screen. One of three constructors picks where it lives:
 * an activity's whole content, a view inflated for a fragment, or views inside an existing popup.
 * showInAppSupportUI must run first, because it binds every view field the other methods use. It
 * then sizes each part from the display's width, height and diagonal inches and fills a ListView
 * through getUiUpdater with stored feedbacks and their replies from ApertainDB. Sending a message
 * stores it, shows it at once and passes it to a FeedbackUploader with this object registered as
 * its FeedbackUIUpdater. The refresh button and the load-more header start refreshResponses and
 * refreshPreviousFeedbacks, fetched replies come back through updateFeedbackResponseUI, and these
 * paths share the adapter, the paging anchor firstFeedbackIDLoaded and the loading flag.
 */
package com.bradenor.apertain.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradenor.apertain.R;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.db.FeedbackInfo;
import com.bradenor.apertain.ui.messages.ApertainMessageUtil;
import com.bradenor.apertain.ui.messages.DiscussArrayAdapter;
import com.bradenor.apertain.ui.messages.FeedbackUIUpdater;
import com.bradenor.apertain.ui.messages.FeedbackUploader;
import com.bradenor.apertain.ui.messages.FetchUIProcessor;
import com.bradenor.apertain.ui.messages.OneComment;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;
import com.bradenor.games.common.effect.TouchEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements both callback interfaces, so the uploaders and message processors it creates can
 * report back into the one list adapter it owns.
 */
public class InAppSupportChatterView implements FeedbackUIUpdater, FetchUIProcessor
{	
    /**
     * Only the activity constructor sets this. The fragment and popup constructors leave it null,
     * and showInAppSupportUI reaches the branch that uses it only when neither of their mode flags
     * is set.
     */
    private Activity activity = null;

    /**
     * Every constructor sets this to the passed activity. It serves database access, resources,
     * system services and preferences.
     */
    private Context context = null;
 
	/**
	 * Default shared preferences, with an editor on them, opened in each constructor.
	 */
	private SharedPreferences preferences = null;
	
	private SharedPreferences.Editor editor = null;
	 
    /**
     * Display width and height as ApertainUtil reports them. Nearly every size in
     * showInAppSupportUI is a percentage of these, computed in integer arithmetic, so results
     * round down: 2% of 1080 is 21, not 21.6.
     */
    private int dispWidth = 0;	
	
    private int dispHeight = 0;	
	
    /**
     * Diagonal size. It picks the text-size band and how many feedbacks to load: more than 6
     * inches loads maxLimitFeedbacks, otherwise loadLimitFeedbacks.
     */
    private double screenInches = 0;
	 
    /**
     * Only its parity is used. Even values take the first sizing branch in showInAppSupportUI and
     * odd values the second.
     */
    private int screenOrientation = 0;
    
	private RelativeLayout baseLayout = null;
	
	private ScrollView scrollView = null;
	
	private EditText messageText = null;
	
	private ListView messageCenterlistView = null;
    
	private DiscussArrayAdapter feedbackMessageListViewAdapter = null;
	
	/**
	 * The greeting header. It is inflated once and reused, so repeated calls restyle the same
	 * instance.
	 */
	private View greetingView = null;
	 
	/**
	 * The load-more header, inflated once like the greeting view. viewToShowInHeader holds
	 * whichever of the two was last chosen for the list.
	 */
	private View headerView=null;
    
    private View viewToShowInHeader=null;
    
    private final static String TAG = "InAppSupportFragment";

	/**
	 * Id of the first feedback getUiUpdater loaded. refreshPreviousFeedbacks asks the database for
	 * feedbacks before this id and then moves it further back, so it is the anchor for paging. It
	 * stays -1 until a list is loaded.
	 */
	private int firstFeedbackIDLoaded = -1;
	
	/**
	 * Counts send-button clicks. Any nonzero value makes showInAppSupportUI reread the latest
	 * feedbacks even when fetchedFeedbacks is already filled.
	 */
	private int count = 0 ;
	
	/**
	 * Written by setUILoading and, directly, by updateFeedbackResponseUI when the last reply of a
	 * batch has been handled.
	 */
	private boolean isUILoading = false;
    
	/**
	 * Feedbacks loaded on displays of 6 inches or less; above that, maxLimitFeedbacks (8) is used
	 * instead of 4.
	 */
	private int loadLimitFeedbacks = 4;

	private int maxLimitFeedbacks = 8;
  	
	/**
	 * Title string resource ids, filled on the first showInAppSupportUI call and then reused. One
	 * is picked at random for the heading.
	 */
	private List<Integer> inAppSupportTitleList = null;
     
	/**
	 * Latest feedbacks, cached across showInAppSupportUI calls. The outer layout's click clears it
	 * to null, which forces the next call to read the database again.
	 */
	private List<FeedbackInfo> fetchedFeedbacks = null;
    
    /**
     * Every ApertainMessageUtil created for an upload or a response fetch is appended here, and
     * this class never removes one.
     */
    private List<ApertainMessageUtil> apertainMessageProcessors = null;
	   
    /**
     * Created on the first send or upload, with this object registered as its FeedbackUIUpdater,
     * and reused afterwards.
     */
    private FeedbackUploader feedbackUploader = null;
    
	private RelativeLayout baseRelative = null;
	
	private RelativeLayout topbarRelative = null;
	
	private ImageView messageIconImageView = null;
	
	private TextView headingTextView = null;
	
	private RelativeLayout refreshButton = null;
	
	private RelativeLayout contentRelative = null;

	private RelativeLayout sendFeedbackRelative = null;
	
    private RelativeLayout messageTextRelative = null ;
	 
    private RelativeLayout sendButtonRelative = null ;

    private Button sendButton = null ;
	
    private TextView poweredByApertainTv = null;
   
	/**
	 * Looked up by the same id and from the same root as messageCenterlistView, so both fields
	 * name one ListView.
	 */
	private ListView listView = null;
	 
    /**
     * False only in popup mode. It selects narrower widths (85% instead of 100%) and smaller
     * controls in showInAppSupportUI, and it is handed to each DiscussArrayAdapter.
     */
    private boolean isFullScreenView = true;

	private LayoutInflater mInflater = null;

	private ViewGroup mViewGroup = null;
	
    private View rootView = null;
    
    private View inAppSupportPopupView = null;
	   
    /**
     * showInAppSupportUI checks the mode flags in this order: fragment first, then popup; when
     * neither is set it uses the activity's own content view.
     */
    private boolean isFragmentView = false;
    
    private boolean isPopupView = false;
	
	/**
	 * Activity mode: showInAppSupportUI makes the layout the activity's content. The caller picks
	 * full-screen or narrower sizing.
	 */
	public InAppSupportChatterView(final Activity act, boolean isFullScreenView)
	{
		activity = act;
		this.isFullScreenView = isFullScreenView;
		context = activity;
		// Each constructor reads preferences and display metrics once. The sizes in
		// showInAppSupportUI therefore follow the display as it was at construction, and a later
		// change in dimensions is not picked up.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		Display display = activity.getWindowManager().getDefaultDisplay();
		dispWidth = ApertainUtil.GetDisplayWidth(display);
		dispHeight = ApertainUtil.GetDisplayHeight(display);		
		screenInches = ApertainUtil.GetScreenInches(display);
		screenOrientation = ApertainUtil.getScreenOrientation(this.context);
	}
	
	/**
	 * Fragment mode. The layout is inflated later with attachToRoot false, so the caller must add
	 * the returned view itself; sizing is always full-screen.
	 */
	public InAppSupportChatterView(final LayoutInflater inflater, final ViewGroup container, Activity act)
    {
    	this.mInflater = inflater;
    	this.mViewGroup = container;
    	this.context = act;
		this.isFullScreenView = true;
		this.isFragmentView = true;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		Display display = act.getWindowManager().getDefaultDisplay();
		dispWidth = ApertainUtil.GetDisplayWidth(display);
		dispHeight = ApertainUtil.GetDisplayHeight(display);		
		screenInches = ApertainUtil.GetScreenInches(display);
		screenOrientation = ApertainUtil.getScreenOrientation(this.context);
    }
	
	/**
	 * Popup mode: binds to views inside an already inflated popup layout and always uses the
	 * narrower, non-full-screen sizing.
	 */
	public InAppSupportChatterView(View popupView, Activity act)
	{
        this.context = act;
		this.isFullScreenView = false;
		this.isPopupView = true;
		this.inAppSupportPopupView = popupView;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		Display display = act.getWindowManager().getDefaultDisplay();
		dispWidth = ApertainUtil.GetDisplayWidth(display);
		dispHeight = ApertainUtil.GetDisplayHeight(display);		
		screenInches = ApertainUtil.GetScreenInches(display);
		screenOrientation = ApertainUtil.getScreenOrientation(this.context);
	}
 	      	
	/**
	 * Binds every view field for the current mode, styles and sizes the views, loads the stored
	 * conversation into the list, and wires the refresh, load-more and send actions. It returns
	 * the outer base layout, which a fragment host can return as its view.
	 */
	public View showInAppSupportUI()
	{
		if (isFragmentView==true)
		{
			// attachToRoot is false, so the container only supplies layout parameters and the
			// inflated tree stays detached until the caller adds it.
			rootView = mInflater.inflate(R.layout.apertain_message_center_popup,mViewGroup,false);
			
			baseRelative = (RelativeLayout)rootView.findViewById(R.id.apertain_message_base_relative);
			
			// Fragment mode looks up the inner layout by a different id than the popup and
			// activity modes do.
			baseLayout = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_base_relative);
			
			topbarRelative = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_topbar_relative);

			messageIconImageView = (ImageView)rootView.findViewById(R.id.apertain_message_center_icon);
			
			headingTextView = (TextView)rootView.findViewById(R.id.apertain_message_center_heading_tv);
			
			refreshButton  = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_refresh_button);
			
			scrollView = (ScrollView)rootView.findViewById(R.id.apertain_app_support_chatter_scroll);

			contentRelative = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_content_relative);
			
			messageCenterlistView = (ListView)rootView.findViewById(R.id.apertain_message_center_listview);
			
			sendFeedbackRelative = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_bottom_fbedit_send);
			
			messageTextRelative = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_edittext_relative);
					
			messageText = (EditText)rootView.findViewById(R.id.apertain_message_center_edittext);
			
			sendButtonRelative  = (RelativeLayout)rootView.findViewById(R.id.apertain_message_center_send_button_relative);

			sendButton = (Button)rootView.findViewById(R.id.apertain_message_center_send_button);
			
			poweredByApertainTv  = (TextView)rootView.findViewById(R.id.apertain_message_center_popup_powered_by_apertain_tv);
			
			listView = (ListView)rootView.findViewById(R.id.apertain_message_center_listview);
			
		}
		else if (isPopupView==true)
		{
			baseRelative = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_base_relative);
			
			baseLayout = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_relative);
			
			topbarRelative = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_topbar_relative);

			messageIconImageView = (ImageView)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_icon);
			
			headingTextView = (TextView)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_heading_tv);
			
			refreshButton  = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_refresh_button);
			
			scrollView = (ScrollView)this.inAppSupportPopupView.findViewById(R.id.apertain_app_support_chatter_scroll);

			contentRelative = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_content_relative);
			
			messageCenterlistView = (ListView)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_listview);
			
			sendFeedbackRelative = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_bottom_fbedit_send);
			
			messageTextRelative = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_edittext_relative);
					
			messageText = (EditText)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_edittext);
			
			sendButtonRelative  = (RelativeLayout)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_send_button_relative);

			sendButton = (Button)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_send_button);
			
			poweredByApertainTv  = (TextView)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_popup_powered_by_apertain_tv);
			
			listView = (ListView)this.inAppSupportPopupView.findViewById(R.id.apertain_message_center_listview);
			
		}
		else
		{
			// The chat layout must become the activity's content before the lookups below, because
			// activity.findViewById searches only the current content.
			activity.setContentView(R.layout.apertain_message_center_popup);
			
			baseRelative = (RelativeLayout)activity.findViewById(R.id.apertain_message_base_relative);
			
			baseLayout = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_relative);
			
			topbarRelative = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_topbar_relative);

			messageIconImageView = (ImageView)activity.findViewById(R.id.apertain_message_center_icon);
			
			headingTextView = (TextView)activity.findViewById(R.id.apertain_message_center_heading_tv);
			
			refreshButton  = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_refresh_button);
			
			scrollView = (ScrollView)activity.findViewById(R.id.apertain_app_support_chatter_scroll);

			contentRelative = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_content_relative);
			
			messageCenterlistView = (ListView)activity.findViewById(R.id.apertain_message_center_listview);
			
			sendFeedbackRelative = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_bottom_fbedit_send);
			
			messageTextRelative = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_edittext_relative);
					
			messageText = (EditText)activity.findViewById(R.id.apertain_message_center_edittext);
			
			sendButtonRelative  = (RelativeLayout)activity.findViewById(R.id.apertain_message_center_send_button_relative);

			sendButton = (Button)activity.findViewById(R.id.apertain_message_center_send_button);
			
			poweredByApertainTv  = (TextView)activity.findViewById(R.id.apertain_message_center_popup_powered_by_apertain_tv);
			
			listView = (ListView)activity.findViewById(R.id.apertain_message_center_listview);
		}

		
		
		// A tap on the outer area drops the cached feedback list, so the next showInAppSupportUI
		// reads the latest feedbacks again.
		baseRelative.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(fetchedFeedbacks!=null)
				{
					fetchedFeedbacks.clear();
					fetchedFeedbacks=null;
				}
			}
		});
		
		
		baseLayout.setBackgroundResource(R.drawable.pattern_repeat);
		
		// Setting a listener, even a null one, makes the inner layout clickable. Taps inside it
		// are then consumed there and do not reach baseRelative's listener, which would clear the
		// cache.
		baseLayout.setOnClickListener(null);
		
		topbarRelative.setBackgroundResource(R.drawable.apertain_inapp_chat_topbar_bg);
		
		// Raised above its siblings so the top bar draws over the list area of the RelativeLayout.
		topbarRelative.bringToFront();
		
		RelativeLayout.LayoutParams messageIconImageViewParams = (RelativeLayout.LayoutParams) messageIconImageView.getLayoutParams();

		if(inAppSupportTitleList == null)
		{
			inAppSupportTitleList = ApertainUIUtils.getInAppSupportTitleList();
		}
		
		int sizeOfTitles = inAppSupportTitleList.size();
		
		Random messageCenterTitleRandom = new Random();
		// The title index comes from the last digit of a random number, so it ranges from 0 to 9.
		// A digit below the list size indexes the list directly, and any higher digit falls back
		// to the last title. With six titles, digit 3 gives index 3 while digits 6 to 9 all give
		// index 5, so the last title is chosen about half the time.
		int messageCenterTitleRandomInt = messageCenterTitleRandom.nextInt(999999999);
		int messageCenterTitleRandomRemainder = messageCenterTitleRandomInt % 10;
		int titleToBeSet = R.string.apertain_intro_dialog_title_default;
		if(sizeOfTitles > 0 )
		{
			if(messageCenterTitleRandomRemainder >= 0 && (messageCenterTitleRandomRemainder < sizeOfTitles))
			{
				titleToBeSet = inAppSupportTitleList.get(messageCenterTitleRandomRemainder);
			} else
			{
				messageCenterTitleRandomRemainder = sizeOfTitles;
				titleToBeSet = inAppSupportTitleList.get(messageCenterTitleRandomRemainder-1);
			}
		} else
		{
			// No titles available: the default intro title stays.
			titleToBeSet = R.string.apertain_intro_dialog_title_default;
		}
		
		headingTextView.setText(titleToBeSet);
		
		headingTextView.setTextColor(Color.parseColor("#FFFFFF"));
				
		// One percent of the width as left padding, e.g. 10 pixels on a 1080-wide display.
		headingTextView.setPadding(dispWidth * 1 / 100, 0, 0, 0);

		RelativeLayout.LayoutParams refreshButtonParams = (RelativeLayout.LayoutParams) refreshButton
				.getLayoutParams();
		
		refreshButton.setPadding(dispWidth * 2 / 100, 0,
				dispWidth * 2 / 100, 0);
		
		refreshButton.setBackgroundResource(R.drawable.refresh_button_layout);
		
		refreshButton.setOnTouchListener(new TouchEffect());
		
		refreshButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				
					// Rebuilds the list from the database first, then asks the server for replies
					// to the feedbacks the database marks as still to be fetched.
					getUiUpdater();
					
					refreshResponses();
			}
		});
		
		
		
		// Jumps to the bottom now. The posted runnable repeats the scroll once queued UI work has
		// run, when getBottom reflects the laid-out content.
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);

		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, scrollView.getBottom());
			}
		});
		// A touch that reaches the ScrollView itself and is not taken by a child is consumed here.
		// The ScrollView's own dragging never runs, and only the list inside scrolls.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}
		});
		
		messageCenterlistView.setPadding(0,0,0, dispHeight*1/100);
			
		messageCenterlistView.setOnTouchListener(new View.OnTouchListener(){
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action) 
				{
				case MotionEvent.ACTION_DOWN:
					// On press, the list asks all its ancestors not to intercept the gesture, so
					// the enclosing ScrollView cannot take over the drag. On release, interception
					// is allowed again.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning true from the listener would skip the list's own handling, so
				// onTouchEvent is called directly to keep normal list scrolling and item taps.
				v.onTouchEvent(event);
				return true;

					}
			});	

		
  		// Reloads when there is no cached list, when the list is empty, or after any send click
  		// during this object's lifetime.
  		if (fetchedFeedbacks == null || !(fetchedFeedbacks.size() > 0) || count != 0) 
  		{
    			try 
    			{
				ApertainDB apertainDB = new ApertainDB(context);
			
				// More than 6 inches loads 8 feedbacks, otherwise 4, the same rule getUiUpdater
				// uses.
				if (screenInches > 6) 
				{
		
					fetchedFeedbacks = apertainDB.getLatestFeedbacks(maxLimitFeedbacks);
				} 
				else 
				{  
		
					fetchedFeedbacks = apertainDB.getLatestFeedbacks(loadLimitFeedbacks);
				}
				
				apertainDB.close();
    			
    			} 
    			catch(Exception e) 
    			{
    				Log.e(TAG,"Error while get Latest Fetched Feedback",e);
    			}		
    		
    		}
			
			// Keeps only the first element's id, or 0 if the list is empty; later iterations
			// change nothing.
			int loadedFirstFeedBackId = 0;
		
			for(int i = 0; i < fetchedFeedbacks.size(); i++) 
			{
		
				FeedbackInfo fbInfo = fetchedFeedbacks.get(i);
			
				int fetchedFeedbackID = fbInfo.getFeedbackID();

				if(i==0)
				{
					loadedFirstFeedBackId = fetchedFeedbackID;
				}
			}

        List<FeedbackInfo> previousFeedbacks = null;
                         
            ApertainDB db = new ApertainDB(context);
            // Up to four feedbacks stored before the first loaded one. Whether any exist decides
            // if the list header offers loading more or shows the greeting.
            previousFeedbacks =  db.getPreviousFeedbacks(loadedFirstFeedBackId,4);
            db.close();
        
        if(greetingView == null)
        {
        	greetingView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.greeting_text_layout, null, false);
        }
        
        greetingView.setPadding(0, 0, 0, dispHeight*2/100);
       
        String appName = ApertainUtil.GetAppName(context);
       
        // The welcome string takes the app name as its format argument.
        String text = context.getResources().getString(R.string.support_welcome_message, appName);
       
        RelativeLayout greetingTextRelative = (RelativeLayout) greetingView.findViewById(R.id.greeting_linear_layout);
 
        greetingTextRelative.setPadding(dispWidth * 1 / 100, dispHeight * 1/100, dispWidth * 1 / 100, dispHeight * 1/100);
        
        RelativeLayout greetingLinear = (RelativeLayout) greetingView.findViewById(R.id.greeting_text_linear);
 
        greetingLinear.setBackgroundResource(R.drawable.greeting_layout_bg);
        
        RelativeLayout greetingTvRelative = (RelativeLayout) greetingView.findViewById(R.id.greeting_text_relative);
    
        RelativeLayout.LayoutParams greetingTvRelativeParams = (RelativeLayout.LayoutParams) greetingTvRelative
                .getLayoutParams();
        
        // The greeting text area is 60% of the display width, e.g. 648 of 1080.
        greetingTvRelativeParams.width = dispWidth * 60/100;
        
        TextView greetingTv = (TextView) greetingView.findViewById(R.id.greeting_text);
       
        greetingTv.setPadding(dispWidth * 1 / 100, dispWidth*1/100, dispWidth*1/100, dispWidth*1/100);
        
        greetingTv.setTextColor(Color.parseColor("#726b6b"));
        
        greetingTv.setText(text);
        
        String packageName=null;
       
        packageName = ApertainUtil.GetPackageName(context);
       
        Drawable appIcon = ApertainUtil.getAppIcon(context, packageName);
      
        RelativeLayout appIconImageViewRelative = (RelativeLayout) greetingView.findViewById(R.id.app_icon_image_relative);
   
        RelativeLayout.LayoutParams appIconImageViewRelativeParams = (RelativeLayout.LayoutParams) appIconImageViewRelative
                .getLayoutParams();
        
        // The app icon frame is a square, 10% of the width on each side, with small vertical and
        // right margins.
        appIconImageViewRelativeParams.width = dispWidth * 10/100;
        
        appIconImageViewRelativeParams.height = dispWidth * 10/100;

        appIconImageViewRelativeParams.setMargins(0, dispHeight * 1/100, dispWidth*1/100, dispHeight * 1/100);
		
        ImageView appIconImageView = (ImageView)greetingView.findViewById(R.id.app_icon_image);
		
        RelativeLayout.LayoutParams appIconImageViewParams = (RelativeLayout.LayoutParams) appIconImageView.getLayoutParams();

        appIconImageView.setBackgroundDrawable(appIcon);
        
        int iconImageViewWidth = appIcon.getIntrinsicWidth();
		
		int iconImageViewHeight = appIcon.getIntrinsicHeight();

		// Scale the app icon down to fit the 10%-of-width box, keeping its aspect ratio
		if (iconImageViewWidth > dispWidth * 10 / 100 || iconImageViewHeight > dispWidth * 10 / 100) 
		{
				
			if (iconImageViewWidth > iconImageViewHeight) 
			{
				
				appIconImageViewParams.width = dispWidth * 10 / 100;
				
				// The ratio of icon size to box size is kept as a fraction. With a 1080-pixel-wide
				// display the box is 108; a 432 by 216 icon gives a ratio of 4 and a 108 by 54 view,
				// and a 162 by 81 icon a ratio of 1.5 and the same view.
				float proportionValue = (float) iconImageViewWidth / (dispWidth * 10 / 100);
				
				appIconImageViewParams.height = (int) (iconImageViewHeight / proportionValue);
					
			} 
			else if (iconImageViewHeight > iconImageViewWidth)
			{
				
				// Tall icons follow the same rule with the roles swapped. With a 108 box, a 150 by
				// 300 icon gives a ratio near 2.78 and a 54 by 108 view.
				appIconImageViewParams.height = dispWidth * 10 / 100;
				
				float proportionValue = (float) iconImageViewHeight / (dispWidth * 10 / 100);
				
				appIconImageViewParams.width = (int) (iconImageViewWidth / proportionValue);
					
			} 
			else if (iconImageViewHeight == iconImageViewWidth) 
			{
				
				// A square icon larger than the box fills it exactly. An icon already within the
				// box leaves the view's layout sizes as they are.
				appIconImageViewParams.height = dispWidth * 10 / 100;
				
				appIconImageViewParams.width = dispWidth * 10 / 100;

			}

		} 
        
		RelativeLayout smileyImageViewRelative = (RelativeLayout) greetingView.findViewById(R.id.smiley_image_relative);
        
		RelativeLayout.LayoutParams smileyImageViewRelativeParams = (RelativeLayout.LayoutParams) smileyImageViewRelative
        .getLayoutParams();
		
		// The smiley frame mirrors the app icon frame on the opposite side, with its margin on the
		// left.
		smileyImageViewRelativeParams.width = dispWidth * 10/100;
		
		smileyImageViewRelativeParams.height = dispWidth * 10/100;

		smileyImageViewRelativeParams.setMargins(dispWidth*1/100 , dispHeight * 1/100, 0, dispHeight * 1/100);
		
        ImageView smileyImageView = (ImageView)greetingView.findViewById(R.id.smiley_image);
		
        RelativeLayout.LayoutParams smileyImageViewParams = (RelativeLayout.LayoutParams) smileyImageView.getLayoutParams();
        
        smileyImageView.setBackgroundResource(R.drawable.happy_smiley_face_icon);
                         
        if(headerView==null)
        {
        	headerView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_layout, null, false);
        }


    	// Both of these are locals, so the null checks below always pass and the lookups run on
    	// every call.
    	LinearLayout loadMoreLinear = null;
    	

    	LinearLayout.LayoutParams loadMoreLinearParams = null;
    	

    	if(loadMoreLinear==null)
    	{
    		loadMoreLinear=(LinearLayout)headerView.findViewById(R.id.header_text_linear);
    	}
    	if(loadMoreLinearParams==null)
    	{
    		loadMoreLinearParams=(LinearLayout.LayoutParams)loadMoreLinear.getLayoutParams();
    	}
    	
    	// The load-more strip spans the full width with a translucent dark background and a 1%
    	// bottom margin.
    	loadMoreLinearParams.width=dispWidth*100/100;
    	loadMoreLinear.setBackgroundColor(Color.parseColor("#30000000"));
    	loadMoreLinearParams.setMargins(0,0, 0,dispHeight*1/100);
    	// The strip and its text each start refreshPreviousFeedbacks, so a tap on either one loads
    	// older feedbacks.
    	loadMoreLinear.setOnClickListener(new OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				if(isUILoading()==true)
				{
					return;
				}
				refreshPreviousFeedbacks();
			}
		});
    	
        TextView linearMoreText = (TextView)headerView.findViewById(R.id.header_text);
       
        String loadMoreText = context.getResources().getString(R.string.load_more);
        
        linearMoreText.setText(loadMoreText);
        
        linearMoreText.setTextColor(Color.parseColor("#000000"));
        
        linearMoreText.setTypeface(null,Typeface.BOLD);
        
        linearMoreText.setOnClickListener(new OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				if(isUILoading()==true)
				{
					return;
				}
				refreshPreviousFeedbacks();
			}
		});
       
    	// The header is changed while the list has no adapter; getUiUpdater below attaches a new
    	// one.
    	messageCenterlistView.setAdapter(null);
        
    	// Older feedbacks exist: the header becomes the load-more strip. Otherwise it becomes the
    	// greeting at the top.
    	if(previousFeedbacks.size()>0)
    	{
            viewToShowInHeader=headerView;
		}
		else
		{
			viewToShowInHeader=greetingView;
		}
		
    	// The greeting is removed first, so a call that now needs the load-more header can add it.
    	// A load-more header left from an earlier call keeps the count at 1, and then nothing is
    	// added.
    	messageCenterlistView.removeHeaderView(greetingView);
				
    	int headerViewsCount = messageCenterlistView.getHeaderViewsCount();
    	
    	if(headerViewsCount==0)
    	{	
			
			messageCenterlistView.addHeaderView(viewToShowInHeader);
		}
    		
    	// Builds the adapter and fills the list. It needs messageCenterlistView, which is bound
    	// above.
    	getUiUpdater();
		
		RelativeLayout.LayoutParams sendFeedbackRelativeParams = (RelativeLayout.LayoutParams) sendFeedbackRelative
		.getLayoutParams();

		sendFeedbackRelativeParams.width = dispWidth * 100/100;
		
		// Two-percent side margins for the input row; the band for 6 inches and up later narrows
		// them to 1%.
		sendFeedbackRelativeParams.setMargins(dispWidth * 2/100, 0, dispWidth * 2/100, 0);
		
		RelativeLayout.LayoutParams messageTextRelativeParams = (RelativeLayout.LayoutParams) messageTextRelative
		.getLayoutParams();

		RelativeLayout.LayoutParams messageEditTextParams = (RelativeLayout.LayoutParams) messageText
		.getLayoutParams();

		messageText.setHint(R.string.apertain_edittext_hint_enter_message);
		
		messageText.setTextColor(Color.BLACK);
		
		messageText.setBackgroundResource(R.drawable.edit_text_bg);
			
		messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				
			}
		});
		
		messageText.setOnTouchListener(new View.OnTouchListener(){
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							int action = event.getAction();
							switch (action) 
							{
								case MotionEvent.ACTION_DOWN:
									v.getParent().requestDisallowInterceptTouchEvent(true);
									break;

								case MotionEvent.ACTION_UP:
									v.getParent().requestDisallowInterceptTouchEvent(false);
									break;
							}
							v.onTouchEvent(event);
							return true;

								}
						});		
		
		
		messageText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Swallow the home key while typing
				if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
					return true;
				}
				return false;
			}
		});
			
		RelativeLayout.LayoutParams sendButtonRelativeParams = (RelativeLayout.LayoutParams) sendButtonRelative
				.getLayoutParams();

		RelativeLayout.LayoutParams sendButtonParams = (RelativeLayout.LayoutParams) sendButton
				.getLayoutParams();
		
		sendButton.setBackgroundResource(R.drawable.send_button_with_bg);
		
		sendButton.setOnTouchListener(new TouchEffect());
		
		sendButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
								
				// Counted before the empty check, so even an empty send forces the next
				// showInAppSupportUI to reload.
				count++;
								
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);

				String message = messageText.getText().toString();
				
				// The field is cleared and the keyboard hidden whether or not any text was
				// entered.
				messageText.setText("");
				
				// Empty text stops here, after the clearing above; nothing is stored or uploaded.
				if (message != null && message.length() > 0) 
				{
			
					ApertainDB handler = new ApertainDB(context);
			
					// The new id is read before insertUserFeedback below, and previousFeedbackID
					// is that id minus one: id 7 gives 6.
					int newFeedbackID = handler.newFeedBackId();
			
					long postedTime = ApertainUtil.getCurrentTimeMillis();

					int previousFeedbackID = newFeedbackID - 1;
			
					handler.close();				
					
					// The bubble is added to the list at once, with the local send time, ahead of
					// the database writes and the upload.
					feedbackMessageListViewAdapter.add(new OneComment(false, message, newFeedbackID,
							false, false, postedTime, 0, 0, "", 0));

				
					ApertainDB apertainDb = new ApertainDB(context);
				
					apertainDb.updateRatingStatus(ApertainUtil.SEND_FEEDBACK,true);
				
					apertainDb.insertUserFeedback(message);
				
					apertainDb.updateResponseOfPreviousFeedbacks(previousFeedbackID);
				
					if (feedbackUploader == null) 
					{
						
						feedbackUploader = new FeedbackUploader(context);
					
						feedbackUploader.addFeedbackUIUpdater(InAppSupportChatterView.this);
					
					}
				
					// Uploads under the id read above. Because this object is registered as the
					// uploader's FeedbackUIUpdater, delivery updates can reach the list through
					// updateFeedbackDeliveredUI.
					feedbackUploader.uploadFeedback(newFeedbackID, message);
				
					// Id 1 has no predecessor, so the previous feedback's reply-sent status is set
					// only from id 2 up.
					if (newFeedbackID >1) 
					{
						
						apertainDb.updateReplySentStatus(newFeedbackID - 1, 1);
					
					}
					
					apertainDb.close();
				
				}   
	        }
	 
		});
	
		String txt = "Powered by A(P)ertain";
		
		poweredByApertainTv.setText(txt);
		
		poweredByApertainTv.setTextColor(Color.parseColor("#666666"));
		
		// A tap on the footer opens a fixed web address through ApertainUtil.goToUrl.
		poweredByApertainTv.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String url="https://www.vendor.example";
				
				ApertainUtil.goToUrl(url,context);
			}
		});
		
		
		// These casts depend on the container type each view sits in. The layout files must keep
		// those parents, or the casts throw.
		FrameLayout.LayoutParams baseRelativeParams = (FrameLayout.LayoutParams) baseRelative
		.getLayoutParams();
		
		RelativeLayout.LayoutParams topbarRelativeParams = (RelativeLayout.LayoutParams) topbarRelative
		.getLayoutParams();
		
		RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView
		.getLayoutParams();
		
		RelativeLayout.LayoutParams contentRelativeParams = (RelativeLayout.LayoutParams) contentRelative
		.getLayoutParams();
		
		RelativeLayout.LayoutParams listviewParams = (RelativeLayout.LayoutParams) messageCenterlistView
		.getLayoutParams();

		// Full-screen widths fill the display. Otherwise the top bar, scroll area, content and
		// list take 85%, e.g. 918 of 1080, while the base still spans the whole width.
		if(isFullScreenView==true)
		{
			baseRelativeParams.width = dispWidth * 100/100;
			
			topbarRelativeParams.width = dispWidth * 100/100;

			scrollViewParams.width = dispWidth * 100/100;
			
			contentRelativeParams.width = dispWidth * 100/100;
			
			listviewParams.width = dispWidth * 100/100;
		
		}
		else
		{
			baseRelativeParams.width = dispWidth * 100/100;
			
			topbarRelativeParams.width = dispWidth * 85/100;

			scrollViewParams.width = dispWidth * 85/100;
			
			contentRelativeParams.width = dispWidth * 85/100;
			
			listviewParams.width = dispWidth * 85/100;
	
		}
		
		// Even orientation values: sizes and text are set by diagonal in four bands, split at 4,
		// 4.5 and 6 inches.
		if(screenOrientation%2==0)
		{
			// Below 9 inches the load-more strip gets 8% of the height, but only when older
			// feedbacks exist. The 6-inch-and-up band below sets the same height under the same
			// condition.
			if(screenInches<9 && previousFeedbacks.size()>0)
			{
				loadMoreLinearParams.height=(dispHeight*8/100);
			}
			
				if(isFullScreenView==true)
				{
					topbarRelativeParams.height = dispHeight * 9/100;
					
					refreshButtonParams.width = dispHeight * 8/100;
			
					refreshButtonParams.height = dispHeight * 8/100;
			
					listviewParams.height = dispHeight * 60/100;
			
					messageEditTextParams.width = dispWidth * 87/100;
			
					messageTextRelativeParams.width = dispWidth * 87/100;
			
					sendButtonRelativeParams.height = dispWidth * 10/100;
			
					sendButtonRelativeParams.width = dispWidth * 10/100;
			
					sendButtonParams.height = dispWidth * 9/100;
			
					sendButtonParams.width = dispWidth * 9/100;
			
				}
				else
				{
					topbarRelativeParams.height = dispHeight * 8/100;
					
					refreshButtonParams.width = dispHeight * 7/100;
			
					refreshButtonParams.height = dispHeight * 7/100;
			
					listviewParams.height = dispHeight * 55/100;
			
					messageEditTextParams.width = dispWidth * 71/100;
			
					messageTextRelativeParams.width = dispWidth * 71/100;
			
					sendButtonRelativeParams.height = dispWidth * 9/100;
			
					sendButtonRelativeParams.width = dispWidth * 9/100;
			
					sendButtonParams.height = dispWidth * 8/100;
			
					sendButtonParams.width = dispWidth * 8/100;
			
				}

				poweredByApertainTv.setPadding(0,dispHeight * 1/100,dispWidth *2/ 100,dispHeight * 1/100);
			
				messageIconImageView.setBackgroundResource(R.drawable.app_support_chatter_icon);
			
				messageIconImageViewParams.height = dispHeight * 7/100;
			
				messageIconImageViewParams.width = dispHeight * 7/100;
					
				messageIconImageViewParams.setMargins(dispWidth * 1/ 100, 0,0,0);
										
				// Text sizes are in dip, so they scale with screen density on top of the band
				// chosen here.
				if(screenInches<4)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
					
					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
					
					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

				}
				else if(screenInches<4.5)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
					
					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);

					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);

				}
				else if(screenInches<6)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					
					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		
					// In this band the icon becomes 10% of the height tall and 11% wide, replacing
					// the 7% square set just above.
					messageIconImageViewParams.height = dispHeight * 10/100;
			
					messageIconImageViewParams.width = dispHeight * 11/100;
					
					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);


				}
				else
				{
					// At 6 inches and more the text is larger, and the sizing set above is
					// overridden; for example the full-screen list grows from 60% to 68% of the
					// height.
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
					
					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

					if(previousFeedbacks.size()>0)
					{
						loadMoreLinearParams.height=(dispHeight*8/100);
					}

					// Half a percent of the height, computed as (int)(dispHeight*0.5)/100: a
					// 1920-high display gives 960/100 = 9 pixels.
					messageCenterlistView.setPadding(0,0,0, (int)(dispHeight*0.5)/100);
					
					if(isFullScreenView==true)
					{
						listviewParams.height = dispHeight * 68/100;
						
						topbarRelativeParams.height = dispHeight * 9/100;
						
						refreshButtonParams.width = dispHeight * 8/100;

						refreshButtonParams.height = dispHeight * 8/100;

						messageEditTextParams.width = dispWidth * 92/100;

						messageTextRelativeParams.width = dispWidth * 92/100;
													
						sendButtonRelativeParams.height = dispWidth * 6/100;
	
						sendButtonRelativeParams.width = dispWidth * 6/100;

						sendButtonParams.height = dispWidth * 5/100;
	
						sendButtonParams.width = dispWidth * 5/100;


					}
					else
					{
						topbarRelativeParams.height = dispHeight * 8/100;
						
						refreshButtonParams.width = dispHeight * 7/100;

						refreshButtonParams.height = dispHeight * 7/100;

						listviewParams.height = dispHeight * 60/100;
	
						messageEditTextParams.width = dispWidth * 78/100;

						messageTextRelativeParams.width = dispWidth * 78/100;
													
						// Fractional percentages truncate twice. With a 1080 width, 5.5% is
						// (int)5940.0/100 = 59 and 4.5% is 4860/100 = 48.
						sendButtonRelativeParams.height = (int)(dispWidth * 5.5)/100;

						sendButtonRelativeParams.width = (int)(dispWidth * 5.5)/100;

						sendButtonParams.height = (int)(dispWidth * 4.5)/100;

						sendButtonParams.width = (int)(dispWidth * 4.5)/100;

					}

					// Narrower side margins, 1% each, replace the 2% set earlier.
					sendFeedbackRelativeParams.setMargins(dispWidth * 1/100, 0, dispWidth*1/100, 0);
							
				}
			
		}

		else
		{
			// Odd orientation values split at 9 inches. Below that, sizes depend on the mode and
			// then on whether the display is under 6 inches.
			if(screenInches<9)
			{  
		    	if(previousFeedbacks.size()>0)
				{
		    		loadMoreLinearParams.height=(dispHeight*6/100);
				}
				
				if(isFullScreenView==true)
				{
					topbarRelativeParams.height = dispHeight * 6/100;
					
					refreshButtonParams.width = dispHeight * 5/100;

					refreshButtonParams.height = dispHeight * 5/100;
		
					listviewParams.height = dispHeight * 80/100;
		
					messageEditTextParams.width = dispWidth * 82/100;
		
					messageTextRelativeParams.width = dispWidth * 82/100;
		
					sendButtonRelativeParams.height = dispWidth * 14/100;
		
					sendButtonRelativeParams.width = dispWidth * 14/100;
		
					sendButtonParams.height = dispWidth * 12/100;
		
					sendButtonParams.width = dispWidth * 12/100;
		
					
		
					// Under 6 inches the full-screen values are set again, with a wider edit box
					// (84% instead of 82%) and a 12% send frame instead of 14%.
					if(screenInches<6)
					{
						topbarRelativeParams.height = dispHeight * 6/100;
						
						refreshButtonParams.width = dispHeight * 5/100;

						refreshButtonParams.height = dispHeight * 5/100;

						listviewParams.height = dispHeight * 80/100;

						messageEditTextParams.width = dispWidth * 84/100;

						messageTextRelativeParams.width = dispWidth * 84/100;
													
						sendButtonRelativeParams.height = dispWidth * 12/100;

						sendButtonRelativeParams.width = dispWidth * 12/100;

						sendButtonParams.height = dispWidth * 12/100;

						sendButtonParams.width = dispWidth * 12/100;

					}
				}
				else
				{

					topbarRelativeParams.height = dispHeight * 6/100;
					
					refreshButtonParams.width = dispHeight * 5/100;

					refreshButtonParams.height = dispHeight * 5/100;

					listviewParams.height = dispHeight * 60/100;

					messageEditTextParams.width = dispWidth * 70/100;

					messageTextRelativeParams.width = dispWidth * 70/100;
												
					sendButtonRelativeParams.height = dispWidth * 12/100;

					sendButtonRelativeParams.width = dispWidth * 12/100;

					sendButtonParams.height = dispWidth * 11/100;

					sendButtonParams.width = dispWidth * 11/100;
					
					
					// Under 6 inches in the narrower mode, only the send frame and button shrink
					// by one percent each; the other values are repeated.
					if(screenInches<6)
					{

						topbarRelativeParams.height = dispHeight * 6/100;
						
						refreshButtonParams.width = dispHeight * 5/100;

						refreshButtonParams.height = dispHeight * 5/100;

						listviewParams.height = dispHeight * 60/100;

						messageEditTextParams.width = dispWidth * 70/100;

						messageTextRelativeParams.width = dispWidth * 70/100;
													
						sendButtonRelativeParams.height = dispWidth * 11/100;

						sendButtonRelativeParams.width = dispWidth * 11/100;

						sendButtonParams.height = dispWidth * 10/100;

						sendButtonParams.width = dispWidth * 10/100;

					}
				}

				// Quarter-percent vertical padding: a 1920-high display gives (int)480.0/100 = 4
				// pixels, with 3% of the width on the right.
				poweredByApertainTv.setPadding(0,(int)(dispHeight * 0.25)/100,dispWidth * 3/ 100,(int)(dispHeight * 0.25)/100);
			
				messageIconImageView.setBackgroundResource(R.drawable.app_support_chatter_icon);
			
				messageIconImageViewParams.height = dispHeight * 5/100;
			
				messageIconImageViewParams.width = dispHeight * 5/100;
				

				messageIconImageViewParams.setMargins(dispWidth * 1/ 100, 0,0,0);

				// Between 7 and 9 inches none of these bands matches, so the text sizes stay as
				// the layout defines them.
				if(screenInches<4)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);

					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);


				}
				else if(screenInches<4.5)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,6);

					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);


				}
				else if(screenInches<6)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,23);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);

					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);


				}
				else if(screenInches<7)
				{
					headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

					greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

					poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);

					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);

					linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);


				}

			}
			else
			{

				headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

				greetingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

				poweredByApertainTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);

				messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

				messageCenterlistView.setPadding(0,0,0, (int)(dispHeight*0.5)/100);

				linearMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);

		    	if(previousFeedbacks.size()>0)
				{
		    		loadMoreLinearParams.height=(dispHeight*8/100);
				}
			
				if(isFullScreenView==true)
				{
					topbarRelativeParams.height = dispHeight * 6/100;
					
					refreshButtonParams.width = dispHeight * 5/100;

					refreshButtonParams.height = dispHeight * 5/100;
	
					listviewParams.height = dispHeight * 81/100;
	
					messageEditTextParams.width = dispWidth * 87/100;
	
					messageTextRelativeParams.width = dispWidth * 87/100;
	
					sendButtonRelativeParams.height = dispWidth * 9/100;
	
					sendButtonRelativeParams.width = dispWidth * 9/100;
	
					sendButtonParams.height = dispWidth * 8/100;
	
					sendButtonParams.width = dispWidth * 8/100;
	
				}
				else
				{
					topbarRelativeParams.height = dispHeight * 5/100;
					
					refreshButtonParams.width = dispHeight * 4/100;

					refreshButtonParams.height = dispHeight * 4/100;

					listviewParams.height = dispHeight * 60/100;

					messageEditTextParams.width = dispWidth * 73/100;

					messageTextRelativeParams.width = dispWidth * 73/100;
												
					sendButtonRelativeParams.height = dispWidth * 9/100;

					sendButtonRelativeParams.width = dispWidth * 9/100;

					sendButtonParams.height = dispWidth * 8/100;

					sendButtonParams.width = dispWidth * 8/100;

				}
			}
		
		}
				
		return baseRelative;
		
	}

	
	
	/**
	 * Starts a response fetch for each given feedback id, using one ApertainMessageUtil per id
	 * with this object as its fetch callback. Offline it returns at once and leaves the loading
	 * flag as refreshResponses set it.
	 */
	private void processFetchResponsesForFeedback(List<Integer> toBeFetchedFeedbackIDs)
	{
		if(!ApertainUtil.isOnline(context))
		{
			return;
		}

		int toBeFetchedFeedbackID = 0;
		
		FeedbackInfo toBeFetchedFeedbackInfo = null;
		
		ApertainDB apertainDB = new ApertainDB(context);
		
		for(int i = 0; i < toBeFetchedFeedbackIDs.size(); i++)
		{
		   	
			toBeFetchedFeedbackID = toBeFetchedFeedbackIDs.get(i);

			toBeFetchedFeedbackInfo = apertainDB.getUserFeedBackInfo(toBeFetchedFeedbackID);
			    	
	    	// Both device and app ids are read on each pass and sent with every request.
	    	String deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
				    	
	    	String appUniqueID = DroidDeviceUtil.getAppUniqueID(context);
			
	    	ApertainMessageUtil messageUtil = new ApertainMessageUtil(toBeFetchedFeedbackInfo);

	    	messageUtil.addResponseFetchedCallback(this);
	    	
			messageUtil.getFeedbackResponse(deviceUniqueID, appUniqueID);
	    	
	    	// The last processor of the batch is flagged. updateFeedbackResponseUI acts on its own
	    	// lastOne argument by scrolling to the end and clearing the loading flag.
	    	if(i == toBeFetchedFeedbackIDs.size() - 1)
	    	{
	    		messageUtil.setLastOne(true);
	    	}

	    	if(apertainMessageProcessors == null)
	    	{
	    		apertainMessageProcessors = new ArrayList<>();
	    	}
	    	
	    	apertainMessageProcessors.add(messageUtil);

		}
		
		apertainDB.close();
		
	}
	
	

	/**
	 * Replaces the list adapter and fills it from the latest feedbacks in the database, adding a
	 * reply bubble after each feedback that has a stored reply. It runs on the first show and on
	 * every refresh press.
	 */
	public void getUiUpdater() 
	{

		int fetchedFeedbackID=0;
		
		String feedbackMessage="";
		String responseMessage="";

		boolean isResponseAvailable = false;
		
		long fbSentTime = 0;
		long responseUpdatedTime = 0;
		long responseDeliveredTime = 0;

		if (feedbackMessageListViewAdapter != null) 
		{

			// The old adapter is emptied before a new one replaces it.
			feedbackMessageListViewAdapter.clear();

		}

		// The adapter gets the application context rather than the activity, along with this
		// object and the full-screen flag.
		feedbackMessageListViewAdapter = new DiscussArrayAdapter(context.getApplicationContext(),
				R.layout.listitem_discuss_response,this, isFullScreenView);

		messageCenterlistView.setAdapter(feedbackMessageListViewAdapter);

		feedbackMessageListViewAdapter.notifyDataSetChanged();

		
		List<FeedbackInfo> newfetchedFeedbacks = null;

		// newfetchedFeedbacks is null at this point, so the database is always read here. The
		// limit follows the same 6-inch rule as showInAppSupportUI.
		if (newfetchedFeedbacks == null || !(newfetchedFeedbacks.size() > 0)
				|| count != 0) {
			try {

				ApertainDB apertainDB = new ApertainDB(context);

				if (screenInches > 6) {

					newfetchedFeedbacks = apertainDB
							.getLatestFeedbacks(maxLimitFeedbacks);
				} else {

					newfetchedFeedbacks = apertainDB
							.getLatestFeedbacks(loadLimitFeedbacks);
				}

				apertainDB.close();

			} catch (Exception e) {
				Log.e(TAG, "Error while get Latest Fetched Feedback", e);
			}

		}

		List<Integer> toBeFetchedFeedbackResponses = new ArrayList<Integer>();

		for (int i = 0; i < newfetchedFeedbacks.size(); i++) {

			FeedbackInfo fbInfo = newfetchedFeedbacks.get(i);

			fetchedFeedbackID = fbInfo.getFeedbackID();

			feedbackMessage = fbInfo.getFeedbackMessage();

			responseMessage = fbInfo.getResponseMessage();

			fbSentTime = fbInfo.getFeedbackDeliveredTime();

			responseUpdatedTime = fbInfo.getRespondedTime(); // get the response
																// updated time

			responseDeliveredTime = fbInfo.getResponseReceivedTime();

			
			// The first feedback's id becomes the anchor for loading older ones.
			if (i == 0) {
				firstFeedbackIDLoaded = fetchedFeedbackID;
			}
			
			isResponseAvailable = false;

			// A reply counts only when its text is non-null and non-empty.
			if (responseMessage != null) {
				isResponseAvailable = responseMessage.length() > 0;
			}

			
			feedbackMessageListViewAdapter.add(new OneComment(false,
					feedbackMessage, fetchedFeedbackID, isResponseAvailable,
					isResponseAvailable, fbSentTime, fbInfo
							.getFeedbackDeliveredTime(), fbInfo
							.getFeedbackPostedTime(), "", 0));

			// A reply bubble follows its feedback, and the feedback is marked viewed in the
			// database as soon as the reply is shown.
			if (isResponseAvailable == true) {

				feedbackMessageListViewAdapter.add(new OneComment(true,
						responseMessage, fetchedFeedbackID, false, false,
						responseUpdatedTime, 0, 0, fbInfo.getRespondedBy(), 0));

				ApertainDB apertainDB = new ApertainDB(context);

				apertainDB.updateResponseViewedStatus(fetchedFeedbackID);

				apertainDB.close();

			} else {

				// Feedbacks still without a reply are gathered here by id.
				toBeFetchedFeedbackResponses.add(fetchedFeedbackID);
			}

		}

	}
	
	/**
	 * Uploads every feedback the database lists as undelivered, each through its own
	 * ApertainMessageUtil with the shared FeedbackUploader as callback. Offline, it shows a long
	 * toast and returns with the loading flag reset.
	 */
	@Override
	public void uploadFeedbacksIfAny() 
	{
		
		setUILoading(true);
		
		if(!ApertainUtil.isOnline(context))
		{
			Toast.makeText(context, R.string.apertain_connect_to_internet_to_post_fb, Toast.LENGTH_LONG).show();
			setUILoading(false);
			return;
		}
		
		if (feedbackUploader == null) 
		{
			feedbackUploader = new FeedbackUploader(context);
			feedbackUploader.addFeedbackUIUpdater(InAppSupportChatterView.this);
		}

		ApertainDB apertainDB = new ApertainDB(context);
		
		List<Integer> listOfFeedbacksToBeUploaded = apertainDB.getUnDeliveredFeedbackIDs();
		
		int feedbackID = 0;
		
		FeedbackInfo feedbackInfo = null;
		
		ApertainMessageUtil messageUtil = null;
	
		for(int i = 0; i < listOfFeedbacksToBeUploaded.size(); i++)
		{
			
			feedbackID = listOfFeedbacksToBeUploaded.get(i);
		
			feedbackInfo = apertainDB.getUserFeedBackInfo(feedbackID);
			
			messageUtil = new ApertainMessageUtil(feedbackInfo);

			// The uploader marks each one delivered when the server has it.
			messageUtil.addFeedbackUploaderCallback(feedbackUploader);
		
			// Both ids are read again for each feedback, inside the loop.
			String deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
			
			String appUniqueID = DroidDeviceUtil.getAppUniqueID(context);
			
			messageUtil.uploadFeedbackToServer(deviceUniqueID, appUniqueID);

	    	if(apertainMessageProcessors == null)
	    	{
	    		apertainMessageProcessors = new ArrayList<>();
	    	}
			
	    	apertainMessageProcessors.add(messageUtil);

		}
		
		apertainDB.close();
		
		// Reset as soon as the loop has started every upload, whether or not those uploads have
		// finished.
		setUILoading(false);
	}

	/**
	 * Asks the server for replies to the feedbacks the database marks as still to be fetched.
	 * Offline it returns without touching the loading flag; otherwise the flag is set only when at
	 * least one id is waiting, and cleared when none is.
	 */
	@Override
	public void refreshResponses()
	{
	
		if(!ApertainUtil.isOnline(context))
		{
			return;
		}
		
		ApertainDB apertainDB = new ApertainDB(context);
		
		List<Integer> toBeFetchedFeedbackIDs = apertainDB.getToBeFetchedFeedbackIDs();
		
		apertainDB.close();

		if(toBeFetchedFeedbackIDs.size()>0)
			{
				setUILoading(true);
				processFetchResponsesForFeedback(toBeFetchedFeedbackIDs);
			}
			else
			{
				setUILoading(false);
			}
		
	}


	 /**
	  * Adds up to four feedbacks older than firstFeedbackIDLoaded, each with its reply, at the top
	  * of the list. Once the oldest stored feedback is shown, it swaps the header to the greeting.
	  * When nothing older exists, it clears the loading flag and returns.
	  */
	 @Override
		public void refreshPreviousFeedbacks() 
		 {

			setUILoading(true);

			List<FeedbackInfo> previousFeedbacks = null;

			ApertainDB apertainDB = new ApertainDB(context);

			previousFeedbacks = apertainDB.getPreviousFeedbacks(firstFeedbackIDLoaded, 4);
			
			// The oldest id in the database, compared after the loop to tell whether paging has
			// reached the start.
			int firstFeedbackID = apertainDB.getFirstFeedbackID();

			apertainDB.close();

			if (previousFeedbacks.size() <= 0) 
			{
				setUILoading(false);
				return;
			}
			
				for(int i = 0; i < previousFeedbacks.size(); i++) 
				{

					FeedbackInfo fbInfo = previousFeedbacks.get(i);

					String feedbackMessage = fbInfo.getFeedbackMessage();

					String responseMessage = fbInfo.getResponseMessage();

					int fetchedFeedbackID = fbInfo.getFeedbackID();

					boolean isResponseAvailable = false;

					if (responseMessage != null) {
						isResponseAvailable = responseMessage.length() > 0;
					}

					OneComment feedbackData = new OneComment(false,
							feedbackMessage, fetchedFeedbackID, false,
							isResponseAvailable, fbInfo.getFeedbackPostedTime(),
							fbInfo.getFeedbackDeliveredTime(), fbInfo
									.getFeedbackViewedTime(), "", 0);
					
					// A failed insert is logged, so one bad row does not stop the others.
					try{

					feedbackMessageListViewAdapter.insertFeedback(feedbackData);
				}
					   
				catch(Exception ee)
				{
					
					Log.e(TAG, "Exception while inserting response data from UI :: " + ee.getMessage(), ee);
				    
				}

					if (isResponseAvailable == true)
					{
					{
						OneComment responseData=new OneComment(true,
							responseMessage, fetchedFeedbackID, false, false,
							fbInfo.getResponseReceivedTime(),0, 0, fbInfo.getRespondedBy(), 0);
					
						try{
							
							feedbackMessageListViewAdapter.insertResponse(responseData);

						}


						catch(Exception ee)
						{
							Log.e(TAG, "Exception while inserting response data from UI :: " + ee.getMessage(), ee);
					
						}
					}

					// Every feedback added here is marked viewed, with or without a reply.
					ApertainDB apertainDb = new ApertainDB(context);
					
					apertainDb.updateResponseViewedStatus(fetchedFeedbackID);
					
					apertainDb.close();
				}

					if(i==previousFeedbacks.size()-1)
					{

						firstFeedbackIDLoaded = fbInfo.getFeedbackID();	

					}
				}

				previousFeedbacks.clear();

				// When the anchor equals the oldest stored id, nothing older is left, so the
				// load-more header is replaced by the greeting.
				if(firstFeedbackIDLoaded==firstFeedbackID)
				{

					 messageCenterlistView.removeHeaderView(headerView);

					viewToShowInHeader=greetingView;
					
					messageCenterlistView.addHeaderView(viewToShowInHeader);

				}	
			
			// Scrolls to the top, where the older messages were inserted.
			listView.smoothScrollToPosition(0);

			setUILoading(false);

	 }

	@Override
	public boolean isUILoading() 
	{
		return false;
	}



	/**
	 * Passes a feedback's delivery time to the adapter when one exists; failures are logged and
	 * ignored.
	 */
	@Override
	public void updateFeedbackDeliveredUI(int feedbackID, long feedbackSentTime) 
	{
		if(feedbackMessageListViewAdapter != null)
		{
			try{
				feedbackMessageListViewAdapter.updateFeedbackDelivered(feedbackID, feedbackSentTime);	
			}
			catch(Exception ee)
			{
				Log.e(TAG, "Exception while updating feedback data to UI :: " + ee.getMessage(), ee);
			    
			}
		}
	}

	/**
	 * Stores a fetched reply and its viewed status in the database first. It then updates the
	 * feedback's row in the list and, if the reply text is non-empty, inserts a reply bubble. When
	 * lastOne is true it scrolls to the last item and clears the loading flag.
	 */
	@Override
	public void updateFeedbackResponseUI(int feedbackViewedStatus,long feedbackViewedTime,String responseMessage,int fetchedFeedbackID,long respondedTime,String respondedBy,boolean lastOne) 
	{

		ApertainDB db = new ApertainDB(context);
		
		setUILoading(true);
		
		try{
		db.updateUserFeedback(feedbackViewedStatus, feedbackViewedTime, responseMessage, fetchedFeedbackID, respondedTime, respondedBy);
	
		}
		catch(Exception ee)
		{
			Log.e(TAG, "Exception while updating feedback in db :: " + ee.getMessage(), ee);
		    
		}
		
		// The database is written even when no adapter exists; the list is touched only when it
		// does.
		db.close();

		if(feedbackMessageListViewAdapter != null)
		{
			boolean isResponseAvailable = false;

			isResponseAvailable = responseMessage.length() > 0;
			
			try{
	
				feedbackMessageListViewAdapter.updateFeedback(fetchedFeedbackID, feedbackViewedStatus);	
			 }
			 
			catch(Exception ee)
			{
				Log.e(TAG, "Exception while updating feedback data to UI :: " + ee.getMessage(), ee);
			    
			}
			
			if (isResponseAvailable == true)

			{
					{
						OneComment responseData=new OneComment(true,
							responseMessage, fetchedFeedbackID, false, false,
							respondedTime,0, 0, respondedBy, 0);
					
						try{
						
							feedbackMessageListViewAdapter.insertResponse(responseData);	

							isResponseAvailable = false;

							if (responseMessage != null)
							{
								isResponseAvailable = responseMessage.length() > 0;
								db.getPreviousFeedbackMessage(fetchedFeedbackID);
							}

						}
					
						catch(Exception ee)
						{
							Log.e(TAG, "Exception while inserting response data from UI :: " + ee.getMessage(), ee);
					
						}
					}

				}
				
		}
		
		if(lastOne)
		{
			
			// Scrolls to the adapter's last index, so the newest reply of the batch comes into
			// view.
			listView.smoothScrollToPosition(feedbackMessageListViewAdapter.getCount() - 1); 
			
			isUILoading = false;
		}

	}

	/**
	 * Stores the loading flag that the upload, fetch and paging methods set and clear around their
	 * work.
	 */
	@Override
	public void setUILoading(boolean flag) 
	{
		isUILoading = flag;
	}
	
}
