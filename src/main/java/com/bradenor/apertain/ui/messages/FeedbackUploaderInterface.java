/*
 * Callback through which ApertainMessageUtil reports the id of a feedback the server has stored.
 */
package com.bradenor.apertain.ui.messages;

/**
 * Told by ApertainMessageUtil when the server has stored an uploaded feedback.
 */
public interface FeedbackUploaderInterface {
	public void updateFeedbackUploadedStatus(int feedbackID);
}
