/*
 * Shows in-app support as a full screen. It sets the popup layout as its own content, then has an
 * InAppSupportChatterView, flagged as full screen, build the support UI into that layout.
 */
package com.bradenor.apertain.ui;

import android.app.Activity;
import android.os.Bundle;

import com.bradenor.apertain.R;

public class InAppSupportActivity extends Activity
{


	 /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
         
    	 setContentView(R.layout.apertain_message_center_popup);
      
    	 boolean isFullScreenView=true;
   	  
       
        InAppSupportChatterView supportChatterView=new InAppSupportChatterView(this,isFullScreenView);
        supportChatterView.showInAppSupportUI();
      
        
    }
}
