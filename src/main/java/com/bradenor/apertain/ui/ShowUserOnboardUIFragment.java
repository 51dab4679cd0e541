/*
 * Shows onboarding cards in a full-screen, title-less dialog made of a ViewPager fed by
 * NewCardUIPagerAdapter, a row of indicator dots, and SKIP and NEXT buttons. onCreateView restores
 * the card arrays after re-creation, sets the page count to the length of the longest array,
 * builds the adapter on the child fragment manager, and then builds the dots, which need that
 * adapter. The page callbacks keep the dots and buttons in step, so on the last page NEXT reads
 * GOT IT and dismisses the dialog. Leaving through a button stores IS_SKIP_CLICKED as true in the
 * default shared preferences, while the back key stores false and is consumed.
 */
package com.bradenor.apertain.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradenor.apertain.R;
import com.bradenor.apertain.util.ApertainUtil;

public class ShowUserOnboardUIFragment extends DialogFragment implements
		ViewPager.OnPageChangeListener, android.view.View.OnClickListener {
	private View rootView = null;
	private Context context = null;
	private Activity activity = null;
	private ViewPager viewPager = null;
	private static int currentPage = 0;
	private static int numOfPages = 0;
	private static String TAG = "ShowUserOnboardUIFragment";
	LinearLayout indicator = null;
	/**
	 * Set to the adapter's page count, so dots holds one ImageView per page, indexed by page
	 * position.
	 */
	private int dotsCount;
	private ImageView[] dots;
	private NewCardUIPagerAdapter mAdapter = null;

	private int dispWidth = 0;
	private int dispHeight = 0;
	private int screenOrientation = 0;
	private double screenInches = 0;
	private Display display = null;

	/**
	 * Each constructor fills either the string arrays or the resource-id arrays and leaves the
	 * other set empty, and onCreateView picks the adapter constructor by the lengths of the
	 * resource-id arrays.
	 */
	private int[] bgImagesArray = new int[0];
	private String[] bgColorsArray = new String[0];
	private String[] titleTextArray = new String[0];
	private String[] descTextArray = new String[0];
	private int[] bgColorsArrayRes = new int[0];
	private int[] titleTextArrayRes = new int[0];
	private int[] descTextArrayRes = new int[0];
	private TextView nextButtonTextView = null;
	private TextView skipButtonTextView = null;
	private RelativeLayout skipButtonLayout = null;
	private RelativeLayout nextButtonLayout = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Used by the system when it re-creates the dialog; the arrays come back from the saved state.
	 */
	public ShowUserOnboardUIFragment() {
	}

	/**
	 * The parameters come in the order images, titles, descriptions, colors.
	 */
	public ShowUserOnboardUIFragment(int[] bgImages, String[] titleText, String[] descText, String[] bgColors) {
		bgImagesArray = bgImages;
		bgColorsArray = bgColors;
		titleTextArray = titleText;
		descTextArray = descText;
	}
	
	public ShowUserOnboardUIFragment(int[] bgImages, int[] titleText, int[] descText, int[] bgColors) {
		bgImagesArray = bgImages;
		bgColorsArrayRes = bgColors;
		titleTextArrayRes = titleText;
		descTextArrayRes = descText;
	}

	/**
	 * Takes colors second and passes them last, in the order the constructor expects.
	 */
	public static ShowUserOnboardUIFragment newInstance(int[] bgImages, String[] bgColors, String[] titleText, String[] descText) {
		return new ShowUserOnboardUIFragment(bgImages, titleText, descText, bgColors);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.apertain_new_card_ui, container,
				false);
		// onSaveInstanceState writes all seven keys, so each array comes back as it was, empty
		// ones included.
		if (savedInstanceState != null) {
			bgImagesArray = savedInstanceState.getIntArray("bgImagesArray");
			bgColorsArray = savedInstanceState.getStringArray("bgColorsArray");
			titleTextArray = savedInstanceState.getStringArray("titleTextArray");
			descTextArray = savedInstanceState.getStringArray("descTextArray");
			bgColorsArrayRes = savedInstanceState.getIntArray("bgColorsArrayRes");
			titleTextArrayRes = savedInstanceState.getIntArray("titleTextArrayRes");
			descTextArrayRes = savedInstanceState.getIntArray("descTextArrayRes");
		}
		context = getActivity();
		activity = (Activity) context;
		display = activity.getWindowManager().getDefaultDisplay();

		dispWidth = ApertainUtil.GetDisplayWidth(display);
		dispHeight = ApertainUtil.GetDisplayHeight(display);
		screenOrientation = ApertainUtil.getScreenOrientation(context);
		screenInches = ApertainUtil.GetScreenInches(display);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();

		viewPager = (ViewPager) rootView
				.findViewById(R.id.apertain_new_card_ui_slider_pager);
		viewPager.addOnPageChangeListener(this);

		int noOfCards = 0;

		int noOfImages = 0;
		int noOfBgColors = 0;
		int noOfTitles = 0;
		int noOfDescriptions = 0;
		// Holds the image, color, title and description counts, in that order.
		int countArray[] = new int[4];

		// A null or empty array counts as zero cards. The string arrays count the same as the
		// resource-id arrays.
		if (bgImagesArray != null && bgImagesArray.length > 0) {
			noOfImages = bgImagesArray.length;
		}
		
		if (bgColorsArrayRes != null && bgColorsArrayRes.length > 0) {
			noOfBgColors = bgColorsArrayRes.length;
		}
		
		if (titleTextArrayRes != null && titleTextArrayRes.length > 0) {
			noOfTitles = titleTextArrayRes.length;
		}
		
		if (descTextArrayRes != null && descTextArrayRes.length > 0) {
			noOfDescriptions = descTextArrayRes.length;
		}

		if (bgColorsArray != null && bgColorsArray.length > noOfBgColors) {
			noOfBgColors = bgColorsArray.length;
		}

		if (titleTextArray != null && titleTextArray.length > noOfTitles) {
			noOfTitles = titleTextArray.length;
		}

		if (descTextArray != null && descTextArray.length > noOfDescriptions) {
			noOfDescriptions = descTextArray.length;
		}

		// For example, 3 images, no colors, 5 title strings and 2 descriptions give {3, 0, 5, 2}
		// and therefore 5 cards.
		countArray[0] = noOfImages;
		countArray[1] = noOfBgColors;
		countArray[2] = noOfTitles;
		countArray[3] = noOfDescriptions;

		// one card per entry of the longest array
		noOfCards = getMaxValue(countArray);

		// The child manager makes the card fragments belong to this dialog rather than to the
		// activity.
		FragmentManager fragmentManager = getChildFragmentManager();
		
		// Built with string arrays, this dialog keeps its resource-id arrays empty.
		if (bgColorsArrayRes.length == 0 && titleTextArrayRes.length == 0 && descTextArrayRes.length == 0)
			mAdapter = new NewCardUIPagerAdapter(fragmentManager, activity,
					noOfCards, bgImagesArray, bgColorsArray, titleTextArray, descTextArray);
		else
			mAdapter = new NewCardUIPagerAdapter(fragmentManager, activity,
					noOfCards, bgImagesArray, bgColorsArrayRes, titleTextArrayRes, descTextArrayRes);

		viewPager.setAdapter(mAdapter);

		RelativeLayout indicatorRelative = (RelativeLayout) rootView
				.findViewById(R.id.pager_indicator_relative);
		RelativeLayout.LayoutParams indicatorRelativaParams = (RelativeLayout.LayoutParams) indicatorRelative
				.getLayoutParams();
		// The indicator row is 10% of the display height; for example, 1920 pixels gives 192.
		indicatorRelativaParams.height = (dispHeight * 10) / 100;

		indicator = (LinearLayout) rootView
				.findViewById(R.id.apertain_new_card_ui_slider_indicator);
		RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) indicator
				.getLayoutParams();

		// This must run after mAdapter is set and the indicator is found, because it reads the
		// adapter's count and adds the dots to that layout.
		setUiPageViewController();

		nextButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.next_button_relative);
		RelativeLayout.LayoutParams nextButtonLayoutParams = (RelativeLayout.LayoutParams) nextButtonLayout.getLayoutParams();
		nextButtonLayoutParams.height = (dispHeight * 10) / 100;
		// The right margin is 4% of the display width with integer division; for example, 1080
		// gives 4320 / 100 = 43 pixels.
		nextButtonLayoutParams.setMargins(0, 0, (dispWidth * 4) / 100, 0);

		nextButtonTextView = (TextView) rootView.findViewById(R.id.next_button);
		nextButtonTextView.setText("NEXT");
		nextButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		nextButtonTextView.setTextColor(Color.WHITE);
		// The page callbacks and moveNext swap this listener for getStartedListener on the last
		// page and back again on the others.
		nextButtonLayout.setOnClickListener(nextButtonClickListener);
		
		skipButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.skip_button_relative);
		RelativeLayout.LayoutParams skipButtonLayoutParams = (RelativeLayout.LayoutParams) skipButtonLayout.getLayoutParams();
		skipButtonLayoutParams.height = (dispHeight * 10) / 100;
		skipButtonLayoutParams.setMargins((dispWidth * 4) / 100, 0, 0, 0);

		skipButtonTextView = (TextView) rootView.findViewById(R.id.skip_button);
		skipButtonTextView.setText("SKIP");
		skipButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		skipButtonTextView.setTextColor(Color.WHITE);
		// SKIP dismisses the dialog and records the same preference as GOT IT.
		skipButtonLayout.setOnClickListener(getStartedListener);

		rootView.setVisibility(View.VISIBLE);

		// The focused root receives the back key, which viewListener consumes.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(viewListener);

		return rootView;

	}
	
	/**
	 * Keeps the arrays for the system's re-creation of this dialog.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match the ones onCreateView reads back.
		super.onSaveInstanceState(outState);
		outState.putIntArray("bgImagesArray", bgImagesArray);
		outState.putStringArray("bgColorsArray", bgColorsArray);
		outState.putStringArray("titleTextArray", titleTextArray);
		outState.putStringArray("descTextArray", descTextArray);
		outState.putIntArray("bgColorsArrayRes", bgColorsArrayRes);
		outState.putIntArray("titleTextArrayRes", titleTextArrayRes);
		outState.putIntArray("descTextArrayRes", descTextArrayRes);
	}

	/**
	 * Scans from element 0, so the array needs at least one element, and the result is 0 if every
	 * count is 0.
	 */
	public static int getMaxValue(int[] array) {
		int maxValue = array[0];
		for (int i = 1; i < array.length; i++) {
			if (array[i] > maxValue) {
				maxValue = array[i];
			}
		}
		return maxValue;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before the dialog gets its content, and the dialog
		// returned by the superclass has none yet.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Force full screen on dialog
		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, and then the window
		// is left as it is.
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT; // MatchParent
																// setting
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height); // Set windows size
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Set
																			// back
																			// color
																			// transparent
		}
	}

	/**
	 * API 19 is the first release with the immersive sticky system UI flag.
	 */
	public static boolean isImmersiveAvailable() {
		return Build.VERSION.SDK_INT >= 19;
	}

	@SuppressLint("NewApi")
	public void setFullscreen(Activity activity) {
		// Above API 10 the decor view's system UI flags are used, and older releases fall back to
		// the window's fullscreen flag.
		if (Build.VERSION.SDK_INT > 10) {
			int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

			if (isImmersiveAvailable()) {
				visibility = visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			// Replaces any visibility flags already set on the decor view.
			activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
		} else {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@SuppressLint("NewApi")
	public void exitFullscreen(Activity activity) {
		if (Build.VERSION.SDK_INT > 10) {
			// SYSTEM_UI_FLAG_VISIBLE is zero, so every flag set by setFullscreen is cleared.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	/**
	 * Sets the buttons for the page being left, and onPageScrolled then sets them for the new
	 * page. On the last page NEXT already holds getStartedListener, and ViewPager clamps n + 1
	 * past the last page to the last page.
	 */
	public void moveNext(View view) {
		// Get current page postion
		int n = viewPager.getCurrentItem();

		if (n == dotsCount - 1) {
			skipButtonLayout.setVisibility(View.GONE);
			skipButtonLayout.setEnabled(false);
			nextButtonTextView.setText("GOT IT");
			nextButtonLayout.setOnClickListener(getStartedListener);
		} else {
			skipButtonLayout.setVisibility(View.VISIBLE);
			skipButtonLayout.setEnabled(true);
			nextButtonTextView.setText("NEXT");
			nextButtonLayout.setOnClickListener(nextButtonClickListener);
		}
		
		// Switch to next page,
		// then the page change event fires
		viewPager.setCurrentItem(n + 1);
	}

	@Override
	public void onClick(View arg0) {

	}

	private void setUiPageViewController() {

		// The indicator has one dot per adapter page.
		dotsCount = mAdapter.getCount();
		dots = new ImageView[dotsCount];

		for (int i = 0; i < dotsCount; i++) {
			dots[i] = new ImageView(context);
			dots[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// The margins are raw pixels, not dp.
			params.setMargins(4, 0, 4, 0);

			indicator.addView(dots[i], params);

		}

		// Needs at least one card, because with zero cards dots is empty and index 0 is out of
		// range.
		dots[0].setImageDrawable(getResources().getDrawable(
				R.drawable.selecteditem_dot));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int pos, float arg1, int arg2) {
		// While a swipe is in progress pos is the page on the left, so the buttons switch to GOT
		// IT only once the last page fully settles, and switch back as soon as a drag away from it
		// starts.
		if (pos == dotsCount - 1) {
			nextButtonTextView.setText("GOT IT");
			skipButtonLayout.setVisibility(View.GONE);
			skipButtonLayout.setEnabled(false);
			nextButtonLayout.setOnClickListener(getStartedListener);
		} else {
			nextButtonTextView.setText("NEXT");
			skipButtonLayout.setVisibility(View.VISIBLE);
			skipButtonLayout.setEnabled(true);
			nextButtonLayout.setOnClickListener(nextButtonClickListener);
		}

	}

	/**
	 * Dismisses the dialog, then saves the flag with commit, which writes synchronously.
	 */
	View.OnClickListener getStartedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	dismiss();
        	editor.putBoolean("IS_SKIP_CLICKED", true);
			editor.commit();
        }
    };
    
    View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	moveNext(v);
        }
    };
    
    /**
     * Down and up events both carry KEYCODE_BACK, so the preference is written for each, and
     * returning true keeps the dialog open.
     */
    View.OnKeyListener viewListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
        	boolean disableBack = false;
        	if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            	disableBack = true;
            	editor.putBoolean("IS_SKIP_CLICKED", false);
    			editor.commit();
            }
        	return disableBack;
        }
    };

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset before the selected one is marked, so exactly one dot stays
		// highlighted; position is in range because dotsCount equals the adapter's count.
		for (int i = 0; i < dotsCount; i++) {
			dots[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));
		}

		dots[position].setImageDrawable(getResources().getDrawable(
				R.drawable.selecteditem_dot));

	}

}
