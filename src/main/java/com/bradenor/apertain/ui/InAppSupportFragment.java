/*
 * Embeds the support chat view in a fragment. It inflates an empty layout, has
 * InAppSupportChatterView build the support UI from the same inflater, container and activity, and
 * adds the returned view to the layout's base RelativeLayout.
 */
package com.bradenor.apertain.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradenor.apertain.R;

public class InAppSupportFragment extends Fragment 
{
	private View rootView=null;
	private Context context=null;
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{		
		rootView = inflater.inflate(R.layout.apertain_inapp_support_blank_layout, container, false);
		context=container.getContext(); 
		
		// The action bar title is replaced only when the fragment manager's back stack holds
		// entries. With an empty stack the title is left as it is.
		int backStackCount=getFragmentManager().getBackStackEntryCount();
		if(backStackCount!=0)
		{
			getActivity().getActionBar().setTitle("InApp Support As Fragment");
		}
		
		RelativeLayout baseRelative=(RelativeLayout)rootView.findViewById(R.id.inapp_support_blank_relative);
		
		InAppSupportChatterView inAppSupportChatter=new InAppSupportChatterView(inflater,container,getActivity());
		View supportChatterView=inAppSupportChatter.showInAppSupportUI();
		
		baseRelative.addView(supportChatterView);
		
		
		return rootView;
	}
	
	

}
