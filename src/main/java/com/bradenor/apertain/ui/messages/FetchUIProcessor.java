package com.bradenor.apertain.ui.messages;

/**
 * A conversation screen's own loading actions.
 */
public interface FetchUIProcessor {

	/**
	 * Asks the server for the responses still pending.
	 */
	public void refreshResponses();

	/**
	 * Pages in older feedbacks.
	 */
	public void refreshPreviousFeedbacks();

	/**
	 * Sends every feedback that has not reached the server yet.
	 */
	public void uploadFeedbacksIfAny();

	/**
	 * Whether a load is still running.
	 */
	public boolean isUILoading();
}
