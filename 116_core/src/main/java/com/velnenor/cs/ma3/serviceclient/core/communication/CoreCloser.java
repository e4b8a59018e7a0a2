package com.velnenor.cs.ma3.serviceclient.core.communication;

/**
 * Callback the core uses to shut the application down after an error it cannot recover from.
 */
public interface CoreCloser {

	/**
	 * This method is called in the case of critical errors that cannot be recovered from
	 * when interacting with GUI classes.
	 *
	 * @param forceExit if the exit should occur without waiting for confirmation.
	 * @param message the message to display to user as cause of the exit.
	 */
	void closeApplication(boolean forceExit, String message);

}
