/*
 * Sends stored user feedback to the server, one ApertainMessageUtil per feedback row. Each row is
 * read from ApertainDB and handed to a fresh ApertainMessageUtil together with the device and app
 * IDs from DroidDeviceUtil, and this object is registered as its callback. When the server
 * confirms a row, updateFeedbackUploadedStatus stamps the delivery time in the database and then
 * tells the optional FeedbackUIUpdater. The context, the updater and the list of started
 * processors are shared by all calls, and destroy must be called to stop the processors and drop
 * the updater.
 */
package com.bradenor.apertain.ui.messages;

import android.content.Context;
import android.util.Log;

import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.db.FeedbackInfo;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends stored feedbacks to the server. When the server has one, it is marked delivered in the
 * database and the FeedbackUIUpdater, if one was added, is told.
 */
public class FeedbackUploader implements FeedbackUploaderInterface {

	private static final String TAG = "FeedbackUploader";
	private Context context = null;
	private FeedbackUIUpdater feedbackUIUpdater = null;
	/**
	 * Created on the first upload and holding every ApertainMessageUtil started since then, so
	 * destroy can stop them all; entries stay in the list after their request ends.
	 */
	private List<ApertainMessageUtil> apertainMessageProcessors = null;

	public FeedbackUploader(Context context) {
		this.context = context;
	}

	/**
	 * The screen to tell when a feedback is delivered.
	 */
	public void addFeedbackUIUpdater(FeedbackUIUpdater feedbackUIUpdater) {
		this.feedbackUIUpdater = feedbackUIUpdater;
	}

	/**
	 * Uploads the stored feedback with this id (message is its text).
	 */
	public void uploadFeedback(int feedbackID, String message) {
		if (ApertainUtil.isDebug()) {
			Log.d(TAG, "Uploading feedback " + feedbackID + " :: " + message);
		}
		// The database is opened only for this one read and is closed before the request starts.
		ApertainDB apertainDB = new ApertainDB(context);
		FeedbackInfo feedbackInfo = apertainDB.getUserFeedBackInfo(feedbackID);
		apertainDB.close();

		// The message argument is only logged. The text that is uploaded comes from the stored
		// row.
		upload(feedbackInfo);
	}

	/**
	 * Uploads every feedback not delivered yet, one request each.
	 */
	public void uploadFeedsbacksIfAny() {
		ApertainDB apertainDB = new ApertainDB(context);
		// The database stays open through the loop because each id is read in turn. It is closed
		// once every upload has been started, though those uploads may still be running.
		List<Integer> listOfFeedbacksToBeUploaded = apertainDB.getUnDeliveredFeedbackIDs();
		for (int i = 0; i < listOfFeedbacksToBeUploaded.size(); i++) {
			// Each id gets its own ApertainMessageUtil and its own request. For example, ids [1,
			// 2] give two separate uploads whose replies can arrive in either order.
			upload(apertainDB.getUserFeedBackInfo(listOfFeedbacksToBeUploaded.get(i)));
		}
		apertainDB.close();
	}

	private void upload(FeedbackInfo feedbackInfo) {
		ApertainMessageUtil messageUtil = new ApertainMessageUtil(feedbackInfo);
		// The callback is registered before the request starts, so the server's confirmation
		// reaches updateFeedbackUploadedStatus.
		messageUtil.addFeedbackUploaderCallback(this);

		String deviceUniqueID = DroidDeviceUtil.getDeviceUniqueID(context);
		String appUniqueID = DroidDeviceUtil.getAppUniqueID(context);
		messageUtil.uploadFeedbackToServer(deviceUniqueID, appUniqueID);

		if (apertainMessageProcessors == null) {
			apertainMessageProcessors = new ArrayList<ApertainMessageUtil>();
		}
		// The processor is kept so that destroy can stop it if it is still pending.
		apertainMessageProcessors.add(messageUtil);
	}

	/**
	 * The server stored the feedback: marks it delivered now and tells the screen.
	 */
	@Override
	public void updateFeedbackUploadedStatus(int feedbackID) {
		// The time is read once, so the database row and the screen get the same value.
		long deliveredTime = ApertainUtil.getCurrentTimeMillis();

		ApertainDB apertainDB = new ApertainDB(context);
		apertainDB.updateFeedbackDeliveredStatus(feedbackID, deliveredTime);
		apertainDB.close();

		// This is null when no updater was added or after destroy. A confirmation that arrives
		// late still marks the row delivered but touches no screen.
		if (feedbackUIUpdater != null) {
			feedbackUIUpdater.updateFeedbackDeliveredUI(feedbackID, deliveredTime);
		}
	}

	/**
	 * Stops the pending uploads and drops the screen.
	 */
	public void destroy() {
		if (apertainMessageProcessors != null) {
			for (ApertainMessageUtil messageUtil : apertainMessageProcessors) {
				messageUtil.destroy();
			}
			// The list is emptied and set to null, so the next upload starts a new list.
			apertainMessageProcessors.clear();
			apertainMessageProcessors = null;
		}
		feedbackUIUpdater = null;
	}
}
