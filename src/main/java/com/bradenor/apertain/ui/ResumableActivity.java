/*
 * Declares a pair of callbacks for resuming and pausing an activity.
 */
package com.bradenor.apertain.ui;

public interface ResumableActivity {
	public void resumeActivity();

	public void pauseActivity();
}
