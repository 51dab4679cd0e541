/*
 * Holds one chat bubble's data: the text, the feedback id it belongs to, its side, its timestamps
 * and the responder details, all passed in one constructor call. Delivery time, viewed time and
 * viewed status have setters, so a bubble can be updated in place when the server reports a
 * change.
 */
package com.bradenor.apertain.ui.messages;

/**
 * One chat bubble: a feedback the user sent or the team's response to it (both carry the
 * feedback's id).
 */
public class OneComment {

	/** True for the team's response, shown on the left; false for the user's feedback. */
	private boolean left = false;
	private String comment = "";
	/**
	 * A feedback and the response to it share this id, which links the two bubbles.
	 */
	private int feedbackID = 0;
	private boolean responseViewed = false;
	private boolean responseAvailable = false;
	/** Time shown under the bubble. */
	private long time = 0;
	/**
	 * This stays 0 until set, either by the constructor or by setDeliveredTime.
	 */
	private long deliveredTime = 0;
	/**
	 * This stays 0 until set, either by the constructor or by setViewedTime.
	 */
	private long viewedTime = 0;
	/** Author of a response. */
	private String respondedBy = "";
	/** The team's viewed status of a feedback. */
	private int viewedStatus = 0;

	public OneComment(boolean left, String comment, int feedbackID, boolean responseViewed, boolean responseAvailable,
			long time, long deliveredTime, long viewedTime, String respondedBy, int viewedStatus) {
		this.left = left;
		this.comment = comment;
		this.feedbackID = feedbackID;
		this.responseViewed = responseViewed;
		this.responseAvailable = responseAvailable;
		this.time = time;
		this.deliveredTime = deliveredTime;
		this.viewedTime = viewedTime;
		this.respondedBy = respondedBy;
		this.viewedStatus = viewedStatus;
	}

	public boolean isLeft() {
		return left;
	}

	public String getComment() {
		return comment;
	}

	public int getFeedbackID() {
		return feedbackID;
	}

	public long getTime() {
		return time;
	}

	public long getDeliveredTime() {
		return deliveredTime;
	}

	public void setDeliveredTime(long deliveredTime) {
		this.deliveredTime = deliveredTime;
	}

	public void setViewedTime(long viewedTime) {
		this.viewedTime = viewedTime;
	}

	public String getRespondedBy() {
		return respondedBy;
	}

	public int getViewedStatus() {
		return viewedStatus;
	}

	public void setViewedStatus(int viewedStatus) {
		this.viewedStatus = viewedStatus;
	}
}
