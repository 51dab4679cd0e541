/*
 * Android Handler that turns a message with what equal to 0 into a call to the callback's
 * uploaderResponse and ignores any other value. The callback is fixed when the handler is
 * constructed.
 */
package com.bradenor.apertain.analytics;

import android.os.Handler;
import android.os.Message;

public class UploaderHandler extends Handler {

	private UploaderCallback callback = null;
	
	public UploaderHandler(UploaderCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
	   	case 0:
	   		callback.uploaderResponse();
	   		break;
		}
	}
}
