/*
 * Shows the leaderboard as a full-screen popup over the activity and records new high scores.
 * initialize must run first, because it stores the activity, the content view the popup is
 * anchored to, the display size and the location checker that later calls rely on.
 * showLeaderboardUI inflates the popup, sizes its parts as percentages of the display and fills
 * the list from the scores stored in ApertainDB. saveHighScore writes a score to the database and
 * then uploads it through ApertainLBUtil with this object as the callback, so a server
 * acknowledgement marks the score as uploaded. destroyUIObjects drops the popup and adapter so the
 * next show builds them anew.
 */
package com.bradenor.apertain.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradenor.apertain.R;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;
import com.bradenor.apertain.util.location.ApertainLocationChecker;
import com.bradenor.apertain.util.location.LocationInfo;
import com.bradenor.games.common.effect.TouchEffect;

import java.util.List;

public class LeaderboardUI implements LBUploaderInterface {
	/**
	 * Display size in pixels, read once in initialize; every popup dimension is a percentage of
	 * these.
	 */
	private int dispWidth=0;
	private int dispHeight=0;
	private double screenInches=0;
	
	private String appName="";
	private static final String TAG="ApertainLeaderboardUI";

	private Activity activity=null;
	private Context context=null;
	private ViewGroup popupView=null;
	private View leaderboardPopupView=null;
	private PopupWindow leaderboardPopupWindow=null;
	
	/**
	 * Changed only from outside through setUILoading; the more button returns early while it is
	 * true.
	 */
	private boolean isUILoading=false;
	
	private LeaderboardListAdapter leaderboardListViewAdapter=null;
	private ApertainLocationChecker locationChecker=null;
	
	public void initialize(Activity activity) {
		this.activity=activity;
		context=this.activity;
		// The activity's content view, used as the popup's anchor.
		popupView=(ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		
		Display display=this.activity.getWindowManager().getDefaultDisplay();
		dispWidth=ApertainUtil.GetDisplayWidth(display);
		dispHeight=ApertainUtil.GetDisplayHeight(display);

		screenInches=ApertainUtil.GetScreenInches(display);
		
		appName=ApertainUtil.GetAppName(context);
		// A null or empty app name falls back to a fixed string.
		if(appName==null || appName.length() <= 0) {
			appName="Apertain, making your App xp Smooth";
		}

		// A failure here is only logged, and initialization still completes.
		try {
			locationChecker=new ApertainLocationChecker(activity);
			
		} catch(Exception ee) {
			Log.e(TAG, "Exception while initializing location checker :: "+ee.getMessage(), ee);			
		}
	}

	public void showLeaderboardUI() {
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The inflated view is kept across repeated shows until destroyUIObjects clears it, while
		// the window is created new each time.
		if(leaderboardPopupView==null) {
			leaderboardPopupView=inflater.inflate(R.layout.apertain_leaderboard_popup, null, false);
		}
		
		leaderboardPopupWindow=new PopupWindow(leaderboardPopupView
        		, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		leaderboardPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		leaderboardPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		View popupContentView=leaderboardPopupWindow.getContentView();
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		// Back dismisses the popup and tears it down only while the window is showing; otherwise
		// the key is not consumed.
		popupContentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean toRet=false;
				if(keyCode==KeyEvent.KEYCODE_BACK) {
		        	if(leaderboardPopupWindow!=null && leaderboardPopupWindow.isShowing()) {
		        		leaderboardPopupWindow.dismiss();
		    			destroyUIObjects();
		    			toRet=true;
		        	}
				}
				return toRet;
			}
		});
		

		RelativeLayout baseRelative=(RelativeLayout)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_base_relative);
		// A tap on the outer area closes the popup and tears it down.
		baseRelative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				leaderboardPopupWindow.dismiss();
				destroyUIObjects();
			}
		});
		
		RelativeLayout baseLayout=(RelativeLayout)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_relative);
		RelativeLayout.LayoutParams baseRelativeParams=(RelativeLayout.LayoutParams)baseLayout.getLayoutParams();
		// The panel is 80% of the display in both directions, so 1080x1920 gives 864x1536 px.
		int baseRelativeWidth=(dispWidth*80/100);
		int baseRelativeHeight=(dispHeight*80/100);
		baseRelativeParams.width=baseRelativeWidth;
		baseRelativeParams.height=baseRelativeHeight;
		
		baseLayout.setBackgroundColor(Color.parseColor("#ddeeeeee"));
		// Even a null listener makes the panel clickable, so taps inside it are consumed and do
		// not reach the outer area that closes the popup.
		baseLayout.setOnClickListener(null);
		RelativeLayout topbarRelative=(RelativeLayout)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_topbar_relative);
		RelativeLayout.LayoutParams topbarRelativeParams=(RelativeLayout.LayoutParams)topbarRelative.getLayoutParams();
		int topbarRelativeWidth=(dispWidth*80/100);
		// The top bar takes 8% of the display height, 153 px on a 1920 px screen.
		int topbarRelativeHeight=(dispHeight*8/100);
		topbarRelativeParams.width=topbarRelativeWidth;
		topbarRelativeParams.height=topbarRelativeHeight;
		topbarRelative.setBackgroundColor(Color.parseColor("#21647F"));
		
		TextView headingTextView=(TextView)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_heading_tv);
		headingTextView.setText(R.string.apertain_message_center_title);
		headingTextView.setTextColor(Color.parseColor("#8FDEFF"));
		headingTextView.setPadding((dispWidth*2/100), 0, 0, 0);
		
		Button refreshButton=(Button)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_refresh_button);
		RelativeLayout.LayoutParams refreshButtonParams=(RelativeLayout.LayoutParams)refreshButton.getLayoutParams();
		// A square button sized from the height: 7% of 1920 is 134 px.
		refreshButtonParams.width=dispHeight*7/100;
		refreshButtonParams.height=dispHeight*7/100;
		refreshButtonParams.setMargins(0, 0, (dispWidth*2/100), 0);
		refreshButton.setBackgroundColor(Color.RED);
		refreshButton.setBackgroundResource(R.drawable.refresh_button);
		refreshButton.setOnTouchListener(new TouchEffect());
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		RelativeLayout contentRelative=(RelativeLayout)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_content_relative);
		RelativeLayout.LayoutParams contentRelativeParams=(RelativeLayout.LayoutParams)contentRelative.getLayoutParams();
		int contentRelativeWidth=(dispWidth*80/100);
		int contentRelativeHeight=(dispHeight*80/100);
		contentRelativeParams.width=contentRelativeWidth;
		contentRelativeParams.height=contentRelativeHeight;
		// Side margins are 2% of the width each, 21 px on a 1080 px display.
		contentRelativeParams.setMargins((dispWidth*2/100), 0, (dispWidth*2/100), 0);
		
		TextView moreButtonTextView=(TextView)leaderboardPopupView.findViewById(R.id.apertain_more_button);
		moreButtonTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isUILoading()) {
					//UI is being loaded, wait for it to be completed first
					return;
				}
			}
		});
		
		ListView listView=(ListView)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_listview);
		RelativeLayout.LayoutParams listviewParams=(RelativeLayout.LayoutParams)listView.getLayoutParams();
		int listViewWidth=(dispWidth*80/100);
		// The list gets 45% of the height while the more button is present; removeMoreButton
		// raises it to 60%.
		int listViewHeight=(dispHeight*45/100);
		listviewParams.width=listViewWidth;
		listviewParams.height=listViewHeight;
		
		// This resource ID goes to ArrayAdapter, but getView inflates its own row layout.
		leaderboardListViewAdapter=new LeaderboardListAdapter(context.getApplicationContext(), R.layout.listitem_discuss_response);
		listView.setAdapter(leaderboardListViewAdapter);
		
		// The database is closed right after reading, and entries go through the adapter's add so
		// that both of its stores stay in step.
		ApertainDB apertainDB=new ApertainDB(context);
		List<LeaderboardInfo> fetchedLeaderboardInfos=apertainDB.getHighScores();
		apertainDB.close();
		for(int i=0;i<fetchedLeaderboardInfos.size();i++) {
			LeaderboardInfo lbInfo=fetchedLeaderboardInfos.get(i);
			leaderboardListViewAdapter.add(lbInfo);
		}
		
		// The heading is enlarged to 22 dip only when screenInches is 6 or more; smaller screens
		// keep the layout's size.
		if(screenInches < 4.5 || screenInches < 6) {
		} else {
			headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		}
	}
	
	/**
	 * Needs the popup view that showLeaderboardUI created; it removes the more button and gives
	 * the list 60% of the display height instead of 45%.
	 */
	public void removeMoreButton() {
		RelativeLayout contentRelative=(RelativeLayout)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_content_relative);
		TextView moreButtonTextView=(TextView)leaderboardPopupView.findViewById(R.id.apertain_more_button);
		moreButtonTextView.setOnClickListener(null);
		contentRelative.removeView(moreButtonTextView);
		
		ListView listView=(ListView)leaderboardPopupView.findViewById(R.id.apertain_leaderboard_listview);
		RelativeLayout.LayoutParams listviewParams=(RelativeLayout.LayoutParams)listView.getLayoutParams();
		int listViewHeight=(dispHeight*60/100);
		listviewParams.height=listViewHeight;
		
		
	}
	
	public void setUILoading(boolean flag) {
		isUILoading=flag;
	}

	/**
	 * Location fields stay empty when the checker has no info. The score is stored locally before
	 * the upload starts, so it remains even if the upload never succeeds.
	 */
	public void saveHighScore(String userName, int highScore, long gameDurationTime
			, long gameEndedTime) {
		LocationInfo locationInfo=locationChecker.getLocationInfo();
		
		String locality="";
		String city="";
		String state="";
		String country="";
		String zipCode="";
		
		if(locationInfo!=null) {
			locality=locationInfo.getLocaleLocality();
			city=locationInfo.getLocaleCity();
			state=locationInfo.getLocaleState();
			country=locationInfo.getLocaleCountry();
			zipCode=locationInfo.getZipCode();
		}
		
		String deviceUniqueID=DroidDeviceUtil.getDeviceUniqueID(context);
		String appUniqueID=DroidDeviceUtil.getAppUniqueID(context);
		ApertainDB apertainDB=new ApertainDB(context);
		apertainDB.saveHighScore(appUniqueID, deviceUniqueID, userName, highScore
				, gameDurationTime, gameEndedTime
				, locality, city, state, country, zipCode);
		apertainDB.close();
		LeaderboardInfo lbInfo=new LeaderboardInfo();
		lbInfo.setAppUniqueID(appUniqueID);
		lbInfo.setDeviceUniqueID(deviceUniqueID);
		lbInfo.setUserName(userName);
		lbInfo.setHighScore(highScore);
		lbInfo.setGameDurationTime(gameDurationTime);
		lbInfo.setGameEndedTime(gameEndedTime);
		lbInfo.setLocationLocality(locality);
		lbInfo.setLocationCity(city);
		lbInfo.setLocationState(state);
		lbInfo.setLocationCountry(country);
		lbInfo.setZipCode(zipCode);
		processUploadLeaderboard(lbInfo);
	}
	
	/**
	 * The upload runs asynchronously; this returns before any response, and a success arrives
	 * later in updateHighScoreUploadedStatus.
	 */
	private void processUploadLeaderboard(LeaderboardInfo lbInfo) {
		ApertainLBUtil lbUtil=new ApertainLBUtil(lbInfo);
		lbUtil.addLBUploaderCallback(this);
		lbUtil.uploadLeaderboardToServer(true, lbInfo.getDeviceUniqueID(), lbInfo.getAppUniqueID());
	}
	
	/**
	 * The server stored the user's score: mark it uploaded.
	 */
	@Override
	public void updateHighScoreUploadedStatus(String userName) {
		// The database row is looked up by the user name the server sent back.
		ApertainDB apertainDB=new ApertainDB(context);
		apertainDB.updateHighScoreUploadedStatus(userName);
		apertainDB.close();
	}
	
	public boolean isUILoading() {
		return this.isUILoading;
	}
	
	/**
	 * Callers dismiss the window first; this only drops references so the next show inflates a new
	 * view and a new adapter.
	 */
	public void destroyUIObjects() {
		// The activity stays: ShowApertainUI keeps this object and shows it again.
		leaderboardPopupView=null;
		leaderboardPopupWindow=null;
		if(leaderboardListViewAdapter!=null) {
			leaderboardListViewAdapter.clear();
			leaderboardListViewAdapter.destroy();
			leaderboardListViewAdapter=null;
		}
		
	}
}
