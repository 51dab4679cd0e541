/*
 * Handler that calls the callback's processResponse for message code 0 and ignores every other
 * code.
 */
package com.bradenor.apertain.leaderboard;

import android.os.Handler;
import android.os.Message;

public class LBFetchHandler extends Handler {
	private LBFetchCallback callback=null;
	public LBFetchHandler(LBFetchCallback callback)
	{
		this.callback=callback;
	}
	
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 0:
				callback.processResponse();
			break;
		}
	}
}
