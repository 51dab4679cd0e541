/*
 * Callback that UploaderHandler uses to tell its owner an upload response is ready.
 */
package com.bradenor.apertain.analytics;

public interface UploaderCallback {

	public void uploaderResponse();
}
