/*
 * Plain data holder for one feedback entry. It records who sent it (device, user name, mail ID),
 * which app build it came from, and the message with its posting time. It also keeps a status and
 * time pair for each later step (delivery, viewing, the response and its viewing) and a reply-sent
 * value. No method has logic: each getter and setter reads or writes one field.
 */
package com.bradenor.apertain.db;

public class FeedbackInfo {
	
	/**
	 * Stays 0 until setFeedbackID is called.
	 */
	private int feedbackID = 0;
	private String deviceID = "";
	private String userName = "";
	private String mailID = "";
	private String versionCode = "";
	private String versionName = "";
	private String packageName = "";
	private String feedbackMessage = "";
	/**
	 * This and the other long time fields start at 0L. The class does not fix their unit; it
	 * stores whatever callers set.
	 */
	private long feedbackPostedTime = 0L;
	/**
	 * The int status fields start at 0. The class gives no value a meaning and only keeps what
	 * callers set.
	 */
	private int feedbackDeliveredStatus = 0;
	private long feedbackDeliveredTime = 0L;
	private int feedbackViewedStatus = 0;
	private long feedbackViewedTime = 0L;
	/**
	 * The response fields (message, time, author, receipt time) stay empty or zero until a caller
	 * fills them in.
	 */
	private String responseMessage = "";
	private long respondedTime = 0L;
	private String respondedBy = "";
	private long responseReceivedTime = 0L;
	private int responseViewedStatus = 0;
	private long responseViewedTime = 0L;
	/**
	 * Like the other statuses, this is an int rather than a boolean, so any value a caller sets is
	 * kept as it is.
	 */
	private int replySentStatus = 0;

	public int getFeedbackID() {
		return feedbackID;
	}

	public void setFeedbackID(int feedbackID) {
		this.feedbackID = feedbackID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMailID() {
		return mailID;
	}

	public void setMailID(String mailID) {
		this.mailID = mailID;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFeedbackMessage() {
		return feedbackMessage;
	}

	public void setFeedbackMessage(String feedbackMessage) {
		this.feedbackMessage = feedbackMessage;
	}

	public long getFeedbackPostedTime() {
		return feedbackPostedTime;
	}

	public void setFeedbackPostedTime(long feedbackPostedTime) {
		this.feedbackPostedTime = feedbackPostedTime;
	}

	public int getFeedbackDeliveredStatus() {
		return feedbackDeliveredStatus;
	}

	public void setFeedbackDeliveredStatus(int feedbackDeliveredStatus) {
		this.feedbackDeliveredStatus = feedbackDeliveredStatus;
	}

	public long getFeedbackDeliveredTime() {
		return feedbackDeliveredTime;
	}

	public void setFeedbackDeliveredTime(long feedbackDeliveredTime) {
		this.feedbackDeliveredTime = feedbackDeliveredTime;
	}

	public int getFeedbackViewedStatus() {
		return feedbackViewedStatus;
	}

	public void setFeedbackViewedStatus(int feedbackViewedStatus) {
		this.feedbackViewedStatus = feedbackViewedStatus;
	}

	public long getFeedbackViewedTime() {
		return feedbackViewedTime;
	}

	public void setFeedbackViewedTime(long feedbackViewedTime) {
		this.feedbackViewedTime = feedbackViewedTime;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public long getRespondedTime() {
		return respondedTime;
	}

	public void setRespondedTime(long respondedTime) {
		this.respondedTime = respondedTime;
	}

	public String getRespondedBy() {
		return respondedBy;
	}

	public void setRespondedBy(String respondedBy) {
		this.respondedBy = respondedBy;
	}

	public long getResponseReceivedTime() {
		return responseReceivedTime;
	}

	public void setResponseReceivedTime(long responseReceivedTime) {
		this.responseReceivedTime = responseReceivedTime;
	}

	public int getResponseViewedStatus() {
		return responseViewedStatus;
	}

	public void setResponseViewedStatus(int responseViewedStatus) {
		this.responseViewedStatus = responseViewedStatus;
	}

	public long getResponseViewedTime() {
		return responseViewedTime;
	}

	public void setResponseViewedTime(long responseViewedTime) {
		this.responseViewedTime = responseViewedTime;
	}

	public int getReplySentStatus() {
		return replySentStatus;
	}

	public void setReplySentStatus(int replySentStatus) {
		this.replySentStatus = replySentStatus;
	}
}
