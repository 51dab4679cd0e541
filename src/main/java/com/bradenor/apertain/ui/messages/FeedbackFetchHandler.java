/*
 * Dispatches a Handler message to a FeedbackFetchCallback, so the callback runs on the thread
 * whose Looper owns this handler.
 */
package com.bradenor.apertain.ui.messages;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the reply of a feedback request (message 0 from JSONAsyncFetcher) to its callback.
 */
public class FeedbackFetchHandler extends Handler {
	private FeedbackFetchCallback callback=null;
	/**
	 * The implicit no-argument Handler constructor binds to the creating thread's Looper.
	 */
	public FeedbackFetchHandler(FeedbackFetchCallback callback)
	{
		this.callback=callback;
	}
	
	public void handleMessage(Message msg)
	{
		// Only what 0 is acted on; any other code is dropped.
		switch(msg.what)
		{
			case 0:
				callback.processResponse();
			break;
		}
	}
}
