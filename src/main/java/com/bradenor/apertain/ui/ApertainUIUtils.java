/*
 * Builds, on its first call, one shared list of seven string resource IDs for intro dialog titles,
 * with the default title first, and returns that same list to every caller after.
 */
package com.bradenor.apertain.ui;

import com.bradenor.apertain.R;

import java.util.ArrayList;
import java.util.List;

public class ApertainUIUtils 
{
	private static List<Integer> inAppSupportTitleList=null;
	public ApertainUIUtils()
	{
		 
	}
	public static List<Integer> getInAppSupportTitleList()
	{
		// The list is created only once, so every caller gets the same instance and sees any
		// change another caller makes to it.
		if(inAppSupportTitleList==null)
		{
			 inAppSupportTitleList=new ArrayList<Integer>();
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_default);
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_1);
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_2);
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_3);
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_4);
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_5);
			 inAppSupportTitleList.add(R.string.apertain_intro_dialog_title_6);
		}
		
		return inAppSupportTitleList;
		 
	}

}
