package com.velnenor.cs.ma.client.api.updateapplicationhandler;

/**
 * Interface which allows an updater to provide access across application's execution. This allows
 * the ApplicationUpdaterHandler to ask for actions right before it will perform an update.
 */
public interface ApplicationExecutionController {

	/**
	 * This is a last-call before the ApplicationUpdaterHandler is going to launch a full update
	 * process. When this is called ApplicationUpdaterHandler implementers must make sure that
	 * anything that runs and currently accesses the Application Folder is halted and they must also
	 * make sure nothing new is started after this call.
	 */
	void aboutToLaunchUpdate();

	/**
	 * Tells the ApplicationController that it must unregister it self with the update handler. This
	 * happens when the client for some reason is stopping.
	 */
	void shutdown();

}
