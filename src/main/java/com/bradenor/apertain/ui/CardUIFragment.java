/*
 * Shows one card of a sequence: a background color, a square image, a title and a description,
 * each picked by the card's position from arrays given at construction. onCreateView inflates the
 * layout and restores the position and arrays from the saved Bundle when the system re-creates the
 * fragment. It then measures the display through ApertainUtil and calls showCardUI, which sizes
 * the views as fractions of the display and fills them. onSaveInstanceState writes the same eight
 * keys that onCreateView reads, so both lists of keys must change together.
 */
package com.bradenor.apertain.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradenor.apertain.R;
import com.bradenor.apertain.util.ApertainUtil;

public class CardUIFragment extends Fragment {
	private View rootView=null;
	private int dispWidth=0,dispHeight=0;
	private double screenInches = 0;
	private int actionbarColor=0;
	private String TAG="CardUIFragment"; 
	private int screenOrientation=0;
	private Display display=null;	
	private Activity activity=null;
	private Context context=null;
	private int position=0;
	private int[] bgImages =new int[0];
	private String[] bgColors =new String[0];
	private String[] titleText =new String[0];
	private String[] descText =new String[0];
	private int[] bgColorsRes=new int[0];
	private int[] titleTextRes=new int[0];
	private int[] descTextRes=new int[0];
	/**
	 * Used by the system when it re-creates the card; the position and arrays come back from the
	 * saved state.
	 */
	public CardUIFragment(){
	}
	/**
	 * With this form the resource-ID arrays keep their empty defaults; a color (such as "#FFFFFF"),
	 * title or description string given for the position replaces the default resource.
	 */
	public CardUIFragment(Activity activity,int position,int[] bgImages,String[] bgColors,String[]titleText,String[]descText){
		this.activity =activity;
		this.context=activity;
		this.position=position;
		this.bgImages=bgImages;
		this.bgColors=bgColors;
		this.titleText=titleText;
		this.descText=descText;
	}
	/**
	 * With this form the string arrays keep their empty defaults, so the resource IDs given for
	 * the position are shown. An array with no entry at position leaves that item's default in
	 * place.
	 */
	public CardUIFragment(Activity activity,int position,int[] bgImages,int[] bgColors,int[]titleText,int[]descText){
		this.activity =activity;
		this.context=activity;
		this.position=position;
		this.bgImages=bgImages;
		this.bgColorsRes=bgColors;
		this.titleTextRes=titleText;
		this.descTextRes=descText;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_card_ui, container, false);
		context=container.getContext();
		// A non-null Bundle means the system re-created the fragment through the no-argument
		// constructor, so the values the other constructors set are read back from the keys
		// written in onSaveInstanceState.
		if(savedInstanceState!=null)
		{
			activity=getActivity();
			position=savedInstanceState.getInt("position");
			bgImages=savedInstanceState.getIntArray("bgImages");
			bgColors=savedInstanceState.getStringArray("bgColors");
			titleText=savedInstanceState.getStringArray("titleText");
			descText=savedInstanceState.getStringArray("descText");
			bgColorsRes=savedInstanceState.getIntArray("bgColorsRes");
			titleTextRes=savedInstanceState.getIntArray("titleTextRes");
			descTextRes=savedInstanceState.getIntArray("descTextRes");
		}
		// Display size, orientation and diagonal are read each time the view is created, so the
		// card's sizes follow the current display.
		display=activity.getWindowManager().getDefaultDisplay();
		dispWidth=ApertainUtil.GetDisplayWidth(display);
		dispHeight=ApertainUtil.GetDisplayHeight(display);
		screenOrientation=ApertainUtil.getScreenOrientation(context);		
		screenInches=ApertainUtil.GetScreenInches(display);
		showCardUI();		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position",position);
		outState.putIntArray("bgImages",bgImages);
		outState.putStringArray("bgColors",bgColors);
		outState.putStringArray("titleText",titleText);
		outState.putStringArray("descText",descText);
		outState.putIntArray("bgColorsRes",bgColorsRes);
		outState.putIntArray("titleTextRes",titleTextRes);
		outState.putIntArray("descTextRes",descTextRes);
	}
	
	private void showCardUI()
	{
		// These defaults stay in use when an array has no entry for the position: the logo image,
		// a white background and the generic title and description strings.
		int bgImage=R.drawable.apt_logo;
		String bgColor="#FFFFFF";
		String title="";
		String desc="";
		int bgColorRes=R.color.white;
		int titleRes=R.string.title;
		int descRes=R.string.description;
	
	
		
		RelativeLayout cardUIBaseLayout =(RelativeLayout)rootView.findViewById(R.id.card_ui_base_relative);
		RelativeLayout cardUIImageLayout =(RelativeLayout)rootView.findViewById(R.id.card_ui_image_layout);
		
		RelativeLayout.LayoutParams cardUIImageLayoutParams= (RelativeLayout.LayoutParams) cardUIImageLayout.getLayoutParams();
		
		// The image band takes half the display height at full width; a 1920-pixel-tall display
		// gives 1920*50/100 = 960. The code multiplies before dividing, since 50/100 alone would
		// truncate to 0.
		cardUIImageLayoutParams.height=dispHeight*50/100;
		cardUIImageLayoutParams.width=dispWidth;
		
		// This gray is replaced further down, when the background color resource is applied.
		cardUIBaseLayout.setBackgroundColor(Color.GRAY);
		
		ImageView cardUIImageview =(ImageView)rootView.findViewById(R.id.card_ui_image_view);
		
		RelativeLayout.LayoutParams cardUImageviewParams=(RelativeLayout.LayoutParams)cardUIImageview.getLayoutParams();
		
		// The image is square, with both sides taken from the width: 60% of a 1080-pixel width
		// gives 648 by 648.
		cardUImageviewParams.width=dispWidth*60/100;
		cardUImageviewParams.height=dispWidth*60/100;
		
		// A value from an array replaces the default only when the array reaches the position.
		// With position 3, an array of length 3 keeps the default, and an array of length 4
		// supplies its last entry.
		if(bgImages!=null && bgImages.length>position)
		{
			bgImage=bgImages[position];
		}
		if(bgColorsRes.length>position)
		{
			bgColorRes=bgColorsRes[position];
		}
		if(titleTextRes.length>position)
		{
			titleRes=titleTextRes[position];
		}
		if(descTextRes.length>position)
		{
			descRes=descTextRes[position];
		}
		
		
		
		
		RelativeLayout cardUITitleLayout =(RelativeLayout)rootView.findViewById(R.id.card_ui_title_layout);
		RelativeLayout.LayoutParams cardUITitleLayoutParams= (RelativeLayout.LayoutParams) cardUITitleLayout.getLayoutParams();
		
		// The title band and the description band each take a tenth of the display height.
		cardUITitleLayoutParams.height=dispHeight*10/100;
		cardUITitleLayoutParams.width=dispWidth;
		
		TextView cardUITitleTv=(TextView)rootView.findViewById(R.id.card_ui_title_text_view);
		cardUITitleTv.setTextColor(Color.BLACK);
		cardUITitleTv.setTextColor(Color.WHITE);
		cardUITitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
		
		
		RelativeLayout cardUIDescLayout =(RelativeLayout)rootView.findViewById(R.id.card_ui_desc_layout);
		RelativeLayout.LayoutParams cardUIDescLayoutParams= (RelativeLayout.LayoutParams) cardUIDescLayout.getLayoutParams();
		
		cardUIDescLayoutParams.height=dispHeight*10/100;
		cardUIDescLayoutParams.width=dispWidth;
		
		TextView cardUIDescTv=(TextView)rootView.findViewById(R.id.card_ui_title_desc_view);
		cardUIDescTv.setTextColor(Color.BLACK);
		cardUIDescTv.setTextColor(Color.WHITE);
		cardUIDescTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		
		// The left and bottom padding are 3% of the display width, truncated: 1080*3/100 = 32
		// pixels.
		cardUIDescTv.setPadding(dispWidth*3/100, 0, 0, dispWidth*3/100);
		// getColor turns the color resource ID into an ARGB value before it is set as the
		// background.
		cardUIBaseLayout.setBackgroundColor(getResources().getColor(bgColorRes));
		cardUIImageview.setBackgroundResource(bgImage);
		cardUITitleTv.setText(titleRes);
		cardUIDescTv.setText(descRes);
		// Colors and texts given as strings replace the resource values at their position.
		if(bgColors!=null && bgColors.length>position)
		{
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
			// each entry must be a hex form such as "#FFFFFF" or a color name it knows.
			cardUIBaseLayout.setBackgroundColor(Color.parseColor(bgColors[position]));
		}
		if(titleText!=null && titleText.length>position)
		{
			cardUITitleTv.setText(titleText[position]);
		}
		if(descText!=null && descText.length>position)
		{
			cardUIDescTv.setText(descText[position]);
		}
		
	}	
	
	
	

}
