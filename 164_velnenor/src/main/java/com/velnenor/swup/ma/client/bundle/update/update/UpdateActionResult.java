package com.velnenor.swup.ma.client.bundle.update.update;

import org.osgi.framework.Version;

/**
 * Class containing the result of an attempted update.
 *
 */
public class UpdateActionResult {

	private boolean aSuccess;
	private String aMsg;
	private UpdateItem aItem;

	/**
	 * Create the result with the given UpdateItem, message and a success flag for either update success or failure.
	 *
	 * @param item the item that was update.
	 * @param logMsg a message from the update.
	 * @param success if the update was succesful.
	 *
	 */
	public UpdateActionResult(UpdateItem item, String logMsg, boolean success) {
		aItem = item;
		// A null message is stored as "", so getUpdateMessage() and toString() never yield null
		// for it.
		aMsg = (logMsg == null) ? "" : logMsg;
		aSuccess = success;
	}

	/**
	 * Gets the bundles symbolic name.
	 *
	 * @return this results symbolic name of the bundle name.
	 *
	 */
	public String getBundleSymbolicName() {
		// Every accessor delegates to aItem, so the item passed in must not be null.
		return aItem.getIdentifier();
	}

	/**
	 * @return true if the update was successful.
	 */
	public boolean successful() {
		return aSuccess;
	}

	/**
	 * @return the new version of the bundle.
	 *
	 */
	public Version newVersion() {
		return aItem.getUpdateVersion();
	}

	/**
	 * @return the old version of the bundle.
	 */
	public Version oldVersion() {
		return aItem.getCurrentVersion();
	}

	/**
	 * Get the update message passed when this result was created.
	 *
	 * @return update message of this result.
	 */
	public String getUpdateMessage(){
		return aMsg;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBundleSymbolicName());
		sb.append(":");
		// A bundle that was not installed shows as 0.0.0 here, e.g. "a.b:0.0.0 -> 1.2.0 installed
		// true".
		sb.append(oldVersion().toString());
		sb.append(" -> ");
		sb.append(newVersion().toString());
		sb.append(" ");
		sb.append(getUpdateMessage());
		sb.append(" ");
		sb.append(aSuccess);
		return sb.toString();
	}
}
