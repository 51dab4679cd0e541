/*
 * Receives the user name the server returned after it stored an upload.
 */
package com.bradenor.apertain.leaderboard;

public interface LBUploaderInterface {
	public void updateHighScoreUploadedStatus(String userName);
}
