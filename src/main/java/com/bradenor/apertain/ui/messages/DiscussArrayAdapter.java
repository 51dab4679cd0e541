/*
 * Keeps the chat as one flat list in which feedbacks are right-side items and responses are
 * left-side items (isLeft), and renders each row as a bubble with a status line. Older feedbacks
 * go to the top and each response goes right after its feedback. Status updates change items in
 * place, each found by feedbackID through a linear scan. getView sizes bubbles from the display
 * width and builds the status text; destroy empties the list and drops the FetchUIProcessor, after
 * which resend taps do nothing.
 */
package com.bradenor.apertain.ui.messages;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradenor.apertain.R;
import com.bradenor.apertain.util.ApertainUtil;

import java.util.Calendar;

/**
 * The support chat's list: the user's feedbacks as bubbles on the right, the team's responses on
 * the left, each with its time; a feedback also shows whether it was delivered or seen. A tap on
 * "not delivered" asks the chat to send its undelivered feedbacks again.
 */
public class DiscussArrayAdapter extends ArrayAdapter<OneComment> {

	private Context context = null;
	/**
	 * Receives resend requests from the "not delivered" status; destroy sets it to null, and the
	 * click listener checks for that.
	 */
	private FetchUIProcessor fetchUIProcessor = null;
	/**
	 * Chooses 75% or 60% of the display width as the bubble's maximum width.
	 */
	private boolean isFullScreenView = true;

	public DiscussArrayAdapter(Context context, int resourceID, FetchUIProcessor fetchUIProcessor, boolean isFullScreenView) {
		super(context, resourceID);
		this.context = context;
		this.fetchUIProcessor = fetchUIProcessor;
		this.isFullScreenView = isFullScreenView;
	}

	/**
	 * Adds an older feedback at the top of the list.
	 */
	public void insertFeedback(OneComment feedback) {
		insert(feedback, 0);
	}

	/**
	 * Adds a response right after the feedback it answers.
	 */
	public void insertResponse(OneComment response) throws AdapterException {
		// A second response to the same feedback also goes at position+1, so it lands above the
		// first; if the feedback is absent, AdapterException is thrown before the list is changed.
		int position = getFeedbackPosition(response.getFeedbackID());
		insert(response, position + 1);
	}

	/**
	 * Sets the team's viewed status of a feedback.
	 */
	public void updateFeedback(int feedbackID, int feedbackViewedStatus) throws AdapterException {
		// The item is changed in place, which ArrayAdapter does not detect, so
		// notifyDataSetChanged is what redraws the row.
		getItem(getFeedbackPosition(feedbackID)).setViewedStatus(feedbackViewedStatus);
		notifyDataSetChanged();
	}

	/**
	 * Sets the team's viewed status of a feedback and when it was viewed.
	 */
	public void updateFeedback(int feedbackID, int feedbackViewedStatus, long feedbackViewedTime) throws AdapterException {
		OneComment feedback = getItem(getFeedbackPosition(feedbackID));
		feedback.setViewedStatus(feedbackViewedStatus);
		feedback.setViewedTime(feedbackViewedTime);
		notifyDataSetChanged();
	}

	/**
	 * Marks a feedback delivered at the given time.
	 */
	public void updateFeedbackDelivered(int feedbackID, long feedbackDeliveredTime) throws AdapterException {
		getItem(getFeedbackPosition(feedbackID)).setDeliveredTime(feedbackDeliveredTime);
		notifyDataSetChanged();
	}

	/**
	 * Scans from the top and matches only right-side items, so a response carrying the same
	 * feedbackID is never returned; if an ID appears twice, the first one wins.
	 */
	private int getFeedbackPosition(int feedbackID) throws AdapterException {
		for (int i = 0; i < getCount(); i++) {
			OneComment oneComment = getItem(i);
			if (!oneComment.isLeft() && oneComment.getFeedbackID() == feedbackID) {
				return i;
			}
		}
		throw new AdapterException("No feedback with id " + feedbackID + " in the list");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View toRet = convertView;

		// Rows are recycled, so every view property set below must be set whether or not this row
		// was just inflated.
		if (toRet == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toRet = inflater.inflate(R.layout.listitem_discuss_response, parent, false);
		}

		OneComment oneComment = getItem(position);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int dispWidth = ApertainUtil.GetDisplayWidth(display);
		// The popup's list is narrower (85% of the display), so are its bubbles.
		int bubbleWidthPercent = isFullScreenView ? 75 : 60;

		LinearLayout wrapper = (LinearLayout) toRet.findViewById(R.id.discuss_wrapper);
		TextView commentTv = (TextView) toRet.findViewById(R.id.discuss_comment);
		TextView statusTv = (TextView) toRet.findViewById(R.id.discuss_status);

		commentTv.setText(oneComment.getComment());
		// Example: on a 1080-pixel display the full-screen bubble is capped at 1080*75/100 = 810
		// pixels, and the popup bubble at 648.
		commentTv.setMaxWidth(dispWidth * bubbleWidthPercent / 100);
		// A recycled row may still hold the resend listener of a "not delivered" feedback;
		// clearing it keeps taps on other rows inert.
		statusTv.setOnClickListener(null);
		statusTv.setClickable(false);

		String time = renderTime(oneComment.getTime());
		String status = "";

		if (oneComment.isLeft()) {
			wrapper.setGravity(Gravity.LEFT);
			commentTv.setBackgroundResource(R.drawable.discuss_bubble_response);
			String author = oneComment.getRespondedBy();
			// Joins responder and time with a middle dot, such as "name · Today, 10:32 AM"; with
			// no responder only the time shows, and with neither the status is empty.
			status = (author == null || author.length() <= 0) ? time : author + (time.length() > 0 ? " · " + time : "");
		} else {
			wrapper.setGravity(Gravity.RIGHT);
			commentTv.setBackgroundResource(R.drawable.discuss_bubble_feedback);
			String state = "";
			// Seen outranks Delivered, which outranks "not delivered", whatever times are set.
			if (oneComment.getViewedStatus() > 0) {
				state = "Seen";
			} else if (oneComment.getDeliveredTime() > 0) {
				state = "Delivered";
			} else {
				state = "Not delivered, tap to send again";
				statusTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap does nothing while a fetch is running or after destroy has nulled
						// the processor.
						if (fetchUIProcessor != null && !fetchUIProcessor.isUILoading()) {
							fetchUIProcessor.uploadFeedbacksIfAny();
						}
					}
				});
			}
			status = time.length() > 0 ? time + " · " + state : state;
		}
		statusTv.setText(status);

		return toRet;
	}

	/**
	 * "Today, 10:32 AM" or "Mar 05, 2016, 10:32 AM"; empty when there is no time.
	 */
	private String renderTime(long time) {
		String toRet = "";
		// Zero or negative times count as absent, so the status then shows only the state or the
		// responder.
		if (time > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			toRet = ApertainUtil.getDate(calendar) + ", " + ApertainUtil.renderDateForMessage(calendar);
		}
		return toRet;
	}

	public void destroy() {
		// Dropping the processor here turns any remaining resend listener into a no-op after
		// teardown.
		super.clear();
		fetchUIProcessor = null;
	}
}
