package com.bradenor.apertain.ui.messages;

/**
 * A screen that shows feedbacks and is told when one is delivered or its response arrives.
 */
public interface FeedbackUIUpdater {

	/**
	 * Sets whether a fetch is still running.
	 */
	public void setUILoading(boolean flag);

	/**
	 * The server's answer for one feedback; lastOne marks the last reply of a batch.
	 */
	public void updateFeedbackResponseUI(int feedbackViewedStatus, long feedbackViewedTime, String responseMessage,
			int feedbackID, long respondedTime, String respondedBy, boolean lastOne);

	/**
	 * The feedback reached the server at the given time.
	 */
	public void updateFeedbackDeliveredUI(int feedbackID, long feedbackDeliveredTime);
}
