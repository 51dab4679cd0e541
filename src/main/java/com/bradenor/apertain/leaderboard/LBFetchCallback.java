/*
 * Lets LBFetchHandler tell its owner that a fetch response is ready.
 */
package com.bradenor.apertain.leaderboard;

public interface LBFetchCallback {
	public void processResponse();
}
