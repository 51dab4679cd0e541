/*
 * Shows a share dialog in a PopupWindow centred over the activity's content view, fills it with a
 * text and a URL taken from string resources, and starts a share intent for whichever target the
 * user taps. Each call to showSocialSharePopup reads display metrics and loads the target names.
 * It then chooses between the configured social targets and a fallback of email and messaging,
 * sizes and wires the reused inflated view, and shows it. The click listeners read the edit field
 * and the popup window that showSocialSharePopup sets, so it has to run before any of them fire.
 * An app counts as installed when an installed package name starts with a known prefix. The share
 * methods build Facebook, Twitter, WhatsApp, SMS or mailto intents from the edited text.
 */
package com.bradenor.apertain.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradenor.apertain.R;
import com.bradenor.apertain.util.ApertainUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SocialShareUI {

	/**
	 * Display size in pixels, refreshed on every show. All margins and sizes below are percentages
	 * of these values, computed with integer division.
	 */
	private int dispWidth = 0;
	private int dispHeight = 0;
	/**
	 * Only the parity of this value is used. Even values take the first size branch.
	 */
	private int screenOrientation = 0;
	/**
	 * Selects one of four font-size tiers.
	 */
	private double screenInches = 0;

	private Display display = null;
	private RelativeLayout shareIconRelative = null;
	/**
	 * Inflated on the first show and kept, so later shows reconfigure the same view objects.
	 */
	private View sharePopupView = null;
	/**
	 * Replaced on every show. The listeners dismiss whichever window is current when they run.
	 */
	private PopupWindow socialSharePopupWindow = null;
	/**
	 * Every share method reads this at click time, so the user's edits to the prefilled text are
	 * what gets sent.
	 */
	private EditText editTextView = null;
	/**
	 * The activity's content root, used only as the anchor for showAtLocation.
	 */
	private ViewGroup popupView = null;

	private Context context = null;
	private Activity activity = null;

	private static final String TAG = "SocialShareUI";

	/**
	 * String resource ids naming the share targets. Only the first three are used, and each name
	 * is matched case-insensitively against the facebook, twitter and whatsapp strings.
	 */
	private int socialShareListRes[] = {};
	/**
	 * Resource id 0 means none, and each reader then uses an empty string.
	 */
	private int urlToShareRes = 0;
	private int textToShareRes = 0;
	/**
	 * Stays 0 with the four-argument constructor, which leaves the email subject empty.
	 */
	private int subjectRes = 0;

	/**
	 * True when at least one listed target has an installed package prefix. False selects the
	 * email and messaging fallback.
	 */
	private boolean checkToLoadInstalledShare = false;
	/**
	 * These stay empty until showSocialSharePopup loads them from resources. The name-matching
	 * helpers compare against them, so those helpers only work after that load.
	 */
	private String facebook = "";
	private String twitter = "";
	private String whatsapp = "";

	public SocialShareUI(Activity activity, int socialShareListIn[],
			int urlToShareIn, int textToShareIn) {
		this.activity = activity;
		// The activity serves both as the activity and as the context for toasts and system
		// services.
		this.context = activity;
		this.socialShareListRes = socialShareListIn;
		this.urlToShareRes = urlToShareIn;
		this.textToShareRes = textToShareIn;
		this.popupView = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
	}

	public SocialShareUI(Activity activity, int socialShareListIn[],
			int urlToShareIn, int textToShareIn, int subjectIn) {
		this.activity = activity;
		this.context = activity;
		this.socialShareListRes = socialShareListIn;
		this.urlToShareRes = urlToShareIn;
		this.textToShareRes = textToShareIn;
		this.subjectRes = subjectIn;
		this.popupView = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
	}

	/**
	 * If neither a listed target nor the email or messaging fallback is found, only a toast is
	 * shown and no popup opens.
	 */
	public void showSocialSharePopup() {

		display = activity.getWindowManager().getDefaultDisplay();
		dispWidth = ApertainUtil.GetDisplayWidth(display);
		dispHeight = ApertainUtil.GetDisplayHeight(display);
		screenOrientation = ApertainUtil.getScreenOrientation(this.context);
		screenInches = ApertainUtil.GetScreenInches(display);

		facebook = activity.getResources().getString(R.string.facebook);
		twitter = activity.getResources().getString(R.string.twitter);
		whatsapp = activity.getResources().getString(R.string.whatsapp);

		int noOfSocialShares = this.socialShareListRes.length;

		// Example: with the list Facebook, Twitter and only a Twitter package installed, this
		// returns true, yet slot 1 is still hidden by its own per-button check.
		checkToLoadInstalledShare = checkLoadDefaultShare();

		if (!checkToLoadInstalledShare) {
			// Only checked in fallback mode, where the popup has nothing to offer unless email or
			// messaging exists.
			boolean defaultShareInstalled = checkDefaultShareInstalled();
			String messageText = this.activity
					.getResources().getString(R.string.no_share_option);
			if (!defaultShareInstalled) {
				Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated once and reused, so each later call mutates the same layout params
		// and resets the same listeners and button visibility. Only the PopupWindow is new each time.
		if (this.sharePopupView == null)
			this.sharePopupView = inflater.inflate(
					R.layout.apertain_social_share_ui, null, false);

		// Focusable is set so the window receives key events for the back-key handler below.
		this.socialSharePopupWindow = new PopupWindow(this.sharePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT, true);

		socialSharePopupWindow.setAnimationStyle(R.style.popwin_anim_style);

		this.socialSharePopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		// Re-apply the animation style after a short delay
		final Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			public void run() {

				socialSharePopupWindow.setAnimationStyle(R.style.popwin_anim_style);

			}
		}, 2000);

		RelativeLayout contentRelative = (RelativeLayout) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_content_relative);
		RelativeLayout.LayoutParams contentRelativeParams = (RelativeLayout.LayoutParams) contentRelative
				.getLayoutParams();
		// Example: a 1080-pixel width gives a 648-pixel content width. The edit field gets the
		// same 60 percent.
		contentRelativeParams.width = (dispWidth * 60) / 100;

		contentRelative.setBackgroundResource(R.drawable.share_popup_bg);

		RelativeLayout headingTvRelative = (RelativeLayout) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_heading_relative);
		RelativeLayout.LayoutParams headingTvRelativeParams = (RelativeLayout.LayoutParams) headingTvRelative
				.getLayoutParams();
		// One-percent margins: 1080 wide gives 10 pixels, 1920 high gives 19.
		headingTvRelativeParams.setMargins((dispWidth * 1) / 100, (dispHeight * 1) / 100, 0, (dispHeight * 1) / 100);

		final TextView headingTv = (TextView) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_heading_tv);
		headingTv.setText(R.string.share_popup_title);
		headingTv.setTextColor(Color.parseColor("#333333"));

		this.editTextView = (EditText) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_edittext);
		RelativeLayout.LayoutParams editTextViewParams = (RelativeLayout.LayoutParams) editTextView.getLayoutParams();
		editTextViewParams.width = (dispWidth * 60) / 100;
		editTextViewParams.setMargins((dispWidth * 1) / 100, 0, (dispWidth * 1) / 100, 0);
		editTextView.setBackgroundResource(R.drawable.share_popup_edittext_bg);
		editTextView.setTextColor(Color.parseColor("#222222"));

		String textToShare = "";
		String urlToShare = "";
		if (this.textToShareRes != 0) {
			textToShare = this.activity.getResources().getString(
					this.textToShareRes);
		}

		if (this.urlToShareRes != 0) {
			urlToShare = this.activity.getResources().getString(
					this.urlToShareRes);
		}
		// When both resource ids are 0 the field holds a single space.
		editTextView.setText(textToShare + " " + urlToShare);

		RelativeLayout shareOnTvRelative = (RelativeLayout) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_share_on_tv_relative);
		RelativeLayout.LayoutParams shareOnTvRelativeParams = (RelativeLayout.LayoutParams) shareOnTvRelative.getLayoutParams();
		shareOnTvRelativeParams.setMargins((dispWidth * 1) / 100, (dispHeight * 1) / 100, (dispWidth * 2) / 100, 0);

		final TextView shareOnTv = (TextView) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_share_on_tv);
		shareOnTv.setText(R.string.share_on);
		shareOnTv.setTextColor(Color.parseColor("#222222"));

		Button shareButton1 = (Button) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_button1);
		RelativeLayout.LayoutParams shareButton1Params = (RelativeLayout.LayoutParams) shareButton1.getLayoutParams();
		shareButton1Params.setMargins(0, (dispHeight * 1) / 100, 0, (dispHeight * 1) / 100);
		// Reset to VISIBLE first because the view is reused and an earlier show may have set it to
		// GONE.
		shareButton1.setVisibility(View.VISIBLE);
		// In installed mode the list holds at least one recognised name, so the count test rarely
		// hides this slot. Fallback mode always fills slot 1 with email when available.
		if (noOfSocialShares >= 1 || !checkToLoadInstalledShare) {
			if (checkToLoadInstalledShare) {
				String firstButtonShare = this.activity.getResources().getString(
						this.socialShareListRes[0]);
				int buttonResource = getButtonResourse(firstButtonShare);
				OnClickListener listener = getOnClickListener(firstButtonShare);
				boolean isAppInstalled = isAppInstalled(firstButtonShare);
				// getButtonResourse returns -1 for an unknown name, so this hides the button for
				// unrecognised names as well as for targets with no installed package.
				if (buttonResource > 0 && listener != null && isAppInstalled) {
					shareButton1.setBackgroundResource(buttonResource);
					shareButton1.setOnClickListener(listener);
				} else {
					shareButton1.setVisibility(View.GONE);
				}
			} else {
				// In fallback mode slot 1 is email and slot 2 is messaging, whatever the list
				// length.
				boolean isAppInstalled = checkApplicationInfo("com.android.email");
				if (isAppInstalled) {
					shareButton1.setOnClickListener(emailListener);
					shareButton1.setBackgroundResource(R.drawable.email_logo);
				} else {
					shareButton1.setVisibility(View.GONE);
				}
			}
		} else {
			shareButton1.setVisibility(View.GONE);
		}

		Button shareButton2 = (Button) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_button2);
		RelativeLayout.LayoutParams shareButton2Params = (RelativeLayout.LayoutParams) shareButton2.getLayoutParams();
		shareButton2Params.setMargins((dispWidth * 2) / 100, (dispHeight * 1) / 100, 0, (dispHeight * 1) / 100);
		// Reset for the same reuse reason as button 1.
		shareButton2.setVisibility(View.VISIBLE);

		// Same rule as slot 1, one position further: slot 2 needs a second list entry in installed
		// mode and takes messaging in fallback mode.
		if (noOfSocialShares >= 2 || !checkToLoadInstalledShare) {
			if (checkToLoadInstalledShare) {
				String secondButtonShare = this.activity.getResources().getString(
						this.socialShareListRes[1]);
				int buttonResource = getButtonResourse(secondButtonShare);
				OnClickListener listener = getOnClickListener(secondButtonShare);
				boolean isAppInstalled = isAppInstalled(secondButtonShare);
				if (buttonResource > 0 && listener != null && isAppInstalled) {
					shareButton2.setBackgroundResource(buttonResource);
					shareButton2.setOnClickListener(listener);
				} else {
					shareButton2.setVisibility(View.GONE);
				}
			} else {
				boolean isAppInstalled = checkApplicationInfo("com.android.mms");
				if (isAppInstalled) {
					shareButton2.setOnClickListener(messagingListener);
					shareButton2.setBackgroundResource(R.drawable.messaging_logo);
				} else {
					shareButton2.setVisibility(View.GONE);
				}
			}
		} else {
			shareButton2.setVisibility(View.GONE);
		}

		Button shareButton3 = (Button) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_button3);
		RelativeLayout.LayoutParams shareButton3Params = (RelativeLayout.LayoutParams) shareButton3.getLayoutParams();
		shareButton3Params.setMargins((dispWidth * 1) / 100, (dispHeight * 1) / 100, 0, 0);
		shareButton3.setVisibility(View.VISIBLE);

		// There is no fallback target for the third slot. It shows only in installed mode with a
		// third entry that is recognised and installed.
		if (noOfSocialShares >= 3) {
			if (checkToLoadInstalledShare) {
				String thirdButtonShare = this.activity.getResources().getString(
						this.socialShareListRes[2]);
				int buttonResource = getButtonResourse(thirdButtonShare);
				OnClickListener listener = getOnClickListener(thirdButtonShare);
				boolean isAppInstalled = isAppInstalled(thirdButtonShare);
				if (buttonResource > 0 && listener != null && isAppInstalled) {
					shareButton3.setBackgroundResource(buttonResource);
					shareButton3.setOnClickListener(listener);
				} else {
					shareButton3.setVisibility(View.GONE);
				}
			} else {
				shareButton3.setVisibility(View.GONE);
			}
		} else {
			shareButton3.setVisibility(View.GONE);
		}

		final TextView apertainCreditsTv = (TextView) this.sharePopupView.findViewById(R.id.apertain_social_share_popup_apertain_credits_tv);
		apertainCreditsTv.setTextColor(Color.parseColor("#999999"));
		apertainCreditsTv.setPadding(0, 0, (dispWidth * 1) / 100, (dispHeight * 1) / 100);
		apertainCreditsTv.setText("Powered by A(P)ertain");
		apertainCreditsTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the site in whatever app handles ACTION_VIEW for the URI.
				goToUrl("https://www.apertain.com");
			}
		});

		// A touch delivered to the root view dismisses the window. Returning false leaves the
		// event unconsumed.
		this.sharePopupView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				socialSharePopupWindow.dismiss();
				TranslateAnimation moveRightToLeft = new TranslateAnimation(
						dispWidth, 0, 0, 0);
				moveRightToLeft.setDuration(1000);
				moveRightToLeft.setFillAfter(true);
				return false;
			}
		});

		View popupContentView = this.socialSharePopupWindow.getContentView();
		// Focusable in touch mode lets the content view get the back key while the popup is up.
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		popupContentView.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back dismisses and consumes the event only while the window is showing.
				// Otherwise the key passes on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (socialSharePopupWindow != null
							&& socialSharePopupWindow.isShowing()) {
						socialSharePopupWindow.dismiss();
						TranslateAnimation moveRightToLeft = new TranslateAnimation(
								dispWidth, 0, 0, 0);
						moveRightToLeft.setDuration(1000);
						moveRightToLeft.setFillAfter(true);
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		///////////////////// For setting GUI for different screen sizes start ///////////

		/**
		 * Setting Items dimensions when the screen Orientation is Portrait
		 */
		if ((screenOrientation % 2) == 0) {
			// Example: a 1920-pixel height gives 192-pixel buttons here. In the other branch a
			// 1080-pixel height gives 54. Width and height both come from the display height, so
			// the buttons stay square.
			shareButton1Params.width = (dispHeight * 10) / 100;
			shareButton1Params.height = (dispHeight * 10) / 100;

			shareButton2Params.width = (dispHeight * 10) / 100;
			shareButton2Params.height = (dispHeight * 10) / 100;

			shareButton3Params.width = (dispHeight * 10) / 100;
			shareButton3Params.height = (dispHeight * 10) / 100;

			// The share-on row takes the same height as the buttons.
			shareOnTvRelativeParams.height = (dispHeight * 10) / 100;
		}
		/**
		 * Setting Items dimensions when the screen Orientation is landscape
		 */
		else {
			shareButton1Params.width = (dispHeight * 5) / 100;
			shareButton1Params.height = (dispHeight * 5) / 100;

			shareButton2Params.width = (dispHeight * 5) / 100;
			shareButton2Params.height = (dispHeight * 5) / 100;

			shareButton3Params.width = (dispHeight * 5) / 100;
			shareButton3Params.height = (dispHeight * 5) / 100;

			shareOnTvRelativeParams.height = (dispHeight * 5) / 100;
		}

		/**
		 * Setting different Font sizes for different screen sizes
		 */
		if (screenInches > 9) {
			// Tiers are over 9 inches, over 6, over 4, and anything else. A 7-inch screen takes
			// the second tier with 17 dp headings. Sizes are in dp, so they scale with screen
			// density.
			headingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			shareOnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			shareButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
			shareButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
			shareButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
			apertainCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		} else if (screenInches > 6) {
			headingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			shareOnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			shareButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			shareButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			shareButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			apertainCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			if (screenOrientation % 2 == 0) {

				// Even orientation halves the side margins: (int)(1080 * 0.5) is 540, and 540 /
				// 100 is 5 pixels instead of 10.
				editTextViewParams.setMargins(
						(int) (dispWidth * 0.5) / 100, 0,
						(int) (dispWidth * 0.5) / 100, 0);

				apertainCreditsTv
						.setPadding(0, 0, (int) (dispWidth * 0.5) / 100,
								(dispHeight * 1) / 100);

				shareOnTvRelativeParams.setMargins(
						(int) (dispWidth * 0.5) / 100,
						(dispHeight * 1) / 100, (dispWidth * 2) / 100, 0);

				headingTvRelativeParams.setMargins(
						(int) (dispWidth * 0.5) / 100,
						(dispHeight * 1) / 100, 0, (dispHeight * 1) / 100);
			} else {
				// The other orientation keeps the one-percent side margins.
				editTextViewParams.setMargins((dispWidth * 1) / 100, 0,
						(dispWidth * 1) / 100, 0);
			}
		} else if (screenInches > 4) {
			// The two smaller tiers change only font sizes and keep the margins set earlier.
			headingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			shareOnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			shareButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			shareButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			shareButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			apertainCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		} else {
			headingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			shareOnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			shareButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			shareButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			shareButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			apertainCreditsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}
		//////////////////// For setting GUI for different screen sizes end /////////////
	}

	// OnClick Listener for WhatsApp
	OnClickListener whatsAppListener = new OnClickListener() {
		public void onClick(View v) {
			shareAppLinkViaWhatsApp();
			socialSharePopupWindow.dismiss();
		}
	};

	// OnClick Listener for Facebook
	OnClickListener facebookShareListener = new OnClickListener() {
		// Only the URL goes into the Facebook intent, so the edited share text is put on the
		// clipboard to be pasted by hand.
		public void onClick(View v) {
			shareAppLinkViaFacebook();
			String textToCopy = editTextView.getText().toString();
			setClipboard(textToCopy);
			socialSharePopupWindow.dismiss();
		}
	};

	// OnClick Listener for Twitter
	OnClickListener twitterShareListener = new OnClickListener() {
		public void onClick(View v) {
			shareAppLinkViaTwitter();
			socialSharePopupWindow.dismiss();
		}
	};

	// OnClick Listener for Messaging
	OnClickListener messagingListener = new OnClickListener() {
		public void onClick(View v) {
			shareOnMessaging();
			socialSharePopupWindow.dismiss();
		}
	};

	// OnClick Listener for Default Email
	OnClickListener emailListener = new OnClickListener() {
		public void onClick(View v) {
			shareOnEmail();
			socialSharePopupWindow.dismiss();
		}
	};

	/**
	 * Maps a target name to its logo drawable, or to -1 when the name matches none of the three
	 * loaded names.
	 */
	private int getButtonResourse(String socialShareType) {
		int toRet = 0;

		if (socialShareType.equalsIgnoreCase(facebook)) {
			toRet = R.drawable.facebook_logo;
		} else if (socialShareType.equalsIgnoreCase(twitter)) {
			toRet = R.drawable.twitter_logo;
		} else if (socialShareType.equalsIgnoreCase(whatsapp)) {
			toRet = R.drawable.whatsapp_logo;
		} else {
			toRet = -1;
		}

		return toRet;
	}

	/**
	 * Returns null for an unknown name, and the caller hides the button in that case.
	 */
	private OnClickListener getOnClickListener(String socialShareType) {
		OnClickListener listener = null;

		if (socialShareType.equalsIgnoreCase(facebook)) {
			listener = facebookShareListener;
		} else if (socialShareType.equalsIgnoreCase(twitter)) {
			listener = twitterShareListener;
		} else if (socialShareType.equalsIgnoreCase(whatsapp)) {
			listener = whatsAppListener;
		} else {
			listener = null;
		}

		return listener;
	}

	/**
	 * True when either the email or the messaging package prefix is installed.
	 */
	private boolean checkDefaultShareInstalled() {
		boolean toRet = false;
		boolean isEmailInstalled = false;
		boolean isMessagingInstalled = false;

		isEmailInstalled = checkApplicationInfo("com.android.email");
		isMessagingInstalled = checkApplicationInfo("com.android.mms");

		if (isEmailInstalled || isMessagingInstalled) {
			toRet = true;
		}

		return toRet;
	}

	/**
	 * Turns each listed name into a package prefix, skipping unrecognised names, and returns true
	 * at the first installed prefix. An empty or all-unknown list gives false, which selects
	 * fallback mode.
	 */
	private boolean checkLoadDefaultShare() {
		boolean toRet = false;
		String packageName = "";
		String currentPackage = "";
		ArrayList<String> packageList = new ArrayList<String>();
		String currentShareAppName = "";

		for (int i = 0; i < this.socialShareListRes.length; i++) {
			currentShareAppName = this.activity.getResources().getString(
					this.socialShareListRes[i]);
			if (currentShareAppName.equalsIgnoreCase(facebook)) {
				packageList.add("com.facebook");
			} else if (currentShareAppName.equalsIgnoreCase(twitter)) {
				packageList.add("com.twitter");
			} else if (currentShareAppName.equalsIgnoreCase(whatsapp)) {
				packageList.add("com.whatsapp");
			}
		}

		for (int i = 0; i < packageList.size(); i++) {
			currentPackage = packageList.get(i);
			toRet = checkApplicationInfo(currentPackage);
			if (toRet) {
				break;
			}
		}
		return toRet;
	}

	/**
	 * Scans every installed application on each call and matches by prefix, so any package whose
	 * name begins with the given string counts as installed.
	 */
	private boolean checkApplicationInfo(String currentPackageName) {
		boolean toRet = false;
		String packageName = "";

		PackageManager pm = this.activity.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			packageName = packageInfo.packageName;
			if (packageName.startsWith(currentPackageName)) {
				toRet = true;
				break;
			}
		}

		return toRet;
	}

	/**
	 * Per-button check using the same name-to-prefix mapping as checkLoadDefaultShare. Unknown
	 * names give false.
	 */
	private boolean isAppInstalled(String socialShareType) {
		boolean toRet = false;

		if (socialShareType.equalsIgnoreCase(facebook)) {
			toRet = getInstalledPackages("com.facebook");
		} else if (socialShareType.equalsIgnoreCase(twitter)) {
			toRet = getInstalledPackages("com.twitter");
		} else if (socialShareType.equalsIgnoreCase(whatsapp)) {
			toRet = getInstalledPackages("com.whatsapp");
		} else {
			toRet = false;
		}

		return toRet;
	}

	/**
	 * Looks up an exact package name, unlike the prefix scans. NameNotFoundException means it is
	 * absent.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = activity.getPackageManager();
		boolean appInstalled = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;
	}

	/**
	 * Looks up one exact package, shows a toast for either outcome, and returns true only when the
	 * package is found.
	 */
	public boolean isTwitterInstalled() {
		boolean twitterInstalled = false;
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
			String packageName = packageInfo.packageName;
			if (packageName.equals("com.twitter.android")) {
				Toast.makeText(context, "Twitter App is installed on device!", Toast.LENGTH_LONG).show();
				twitterInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "Twitter App not found on device!", Toast.LENGTH_LONG).show();
		}
		return twitterInstalled;
	}

	// To share urlToShare link via twitter
	private void shareAppLinkViaTwitter() {
		// get edit text entered text
		String text = editTextView.getText().toString();
		// The edited text is URL-encoded as it is, spaces included. The URL is sent separately in
		// the url parameter, empty when no URL resource was given.
		// get the url to share
		String urlToShare = urlToShareRes != 0 ? activity.getResources().getString(urlToShareRes) : "";
		String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(text), urlEncode(urlToShare));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

		// prefer the Twitter app when it can handle the intent
		List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
		// There is no break, so if several handlers start with the prefix, the last one listed
		// wins. With none, the intent stays unbound and the system picks a handler, such as a
		// browser.
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
				intent.setPackage(info.activityInfo.packageName);
			}
		}
		activity.startActivity(intent);
	}

	/**
	 * Converts the checked exception to a RuntimeException. UTF-8 is a charset every Java platform
	 * must support, so the catch is not expected to run.
	 */
	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.wtf(TAG, "UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
	}

	// To share urlToShare link via WhatsApp
	private void shareAppLinkViaWhatsApp() {

		PackageManager pm = activity.getPackageManager();
		try {

			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");

			// get edit text entered text
			String text = editTextView.getText().toString();

			// Throws NameNotFoundException when the package is absent, which skips straight to the
			// toast before any intent starts.
			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_META_DATA);
			// Setting Message to be shared
			waIntent.setPackage("com.whatsapp");
			waIntent.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser wraps an intent already bound to one package.
			activity.startActivity(Intent.createChooser(waIntent, "Share with"));

		} catch (NameNotFoundException e) {
			Toast.makeText(context, "WhatsApp not Installed",
					Toast.LENGTH_SHORT).show();
		}
	}

	// To share urlToShare link via Facebook
	private void shareAppLinkViaFacebook() {

		// Only the URL resource goes into this intent, not the edited text.
		String urlToShare = urlToShareRes != 0 ? activity.getResources().getString(urlToShareRes) : "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
		boolean facebookAppFound = false;
		List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
			// The first handler whose package starts with the prefix wins, and the loop stops
			// there.
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		// fall back to the web sharer when the Facebook app is missing
		if (!facebookAppFound) {
			// Example: "?" and "&" in the shared URL become %3F and %26, so they stay inside the u
			// parameter.
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
					+ urlEncode(urlToShare);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

		}
		activity.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void setClipboard(String text) {
		try {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			Toast.makeText(context, "Content is Copied to ClipBoard",
					Toast.LENGTH_LONG).show();
			Toast.makeText(context, "Paste the Copied Text", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			Log.e(TAG,
					"Exception While Copying Text to Clipboard "
							+ e.getMessage(), e);
		}
	}

	private void shareOnMessaging() {
		// get edit text entered text
		String smsBody = editTextView.getText().toString();

		// ACTION_VIEW with this MIME type asks for a messaging app, and the sms_body extra
		// prefills the message.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", smsBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(sendIntent);
	}

	private void shareOnEmail() {

		// get edit text entered text
		String text = editTextView.getText().toString();

		final Intent testIntent = new Intent(Intent.ACTION_VIEW);
		Uri data = null;
		if (subjectRes != 0) {
			String subject = activity.getResources().getString(subjectRes);
			// Uri.encode uses percent encoding, so a space becomes %20 rather than +.
			data = Uri.parse("mailto:?subject="
					+ Uri.encode(subject) + "&body=" + Uri.encode(text) + "&to=");
		} else {
			// Without a subject resource the subject parameter is sent empty.
			data = Uri.parse("mailto:?subject=&body=" + Uri.encode(text) + "&to=");
		}

		testIntent.setData(data);
		activity.startActivity(testIntent);
	}

	/**
	 * Same prefix scan over installed applications as checkApplicationInfo.
	 */
	private boolean getInstalledPackages(String currentPackage) {
		boolean toRet = false;

		PackageManager pm = this.activity.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			String packageName = packageInfo.packageName;
			if (packageName.startsWith(currentPackage)) {
				toRet = true;
				break;
			}
		}

		return toRet;
	}

	/**
	 * Opens the system chooser with fixed literal subject and body strings, not the edited text.
	 */
	private void showAllIntent() {

		String shareBody = "Here is the share content body";
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		activity.startActivity(Intent.createChooser(sharingIntent, "Share Using"));

	}

	/**
	 * Hands the URL to any activity that handles ACTION_VIEW for it.
	 */
	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		activity.startActivity(launchBrowser);
	}
}
