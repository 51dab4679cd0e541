/*
 * processResponse takes no arguments, so no reply data passes through this call.
 */
package com.bradenor.apertain.ui.messages;

/**
 * Told by FeedbackFetchHandler when a feedback request has its reply.
 */
public interface FeedbackFetchCallback {
	public void processResponse();
}
