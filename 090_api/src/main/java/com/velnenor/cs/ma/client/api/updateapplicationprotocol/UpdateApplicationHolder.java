package com.velnenor.cs.ma.client.api.updateapplicationprotocol;

import com.google.gson.annotations.SerializedName;

/**
 * Entity representing a part of the communication between the update system and
 * client. This part is only used for representing the fact that a delivered
 * package contains a new updated part.
 */
public class UpdateApplicationHolder {

	/**
	 * This is a wrapper object under the "updateApplication" JSON key; it may be null when the key
	 * is missing from the payload.
	 */
	@SerializedName("updateApplication")
	private final UpdateApplication aUpdateApplication;

	/**
	 * Creates a new instance of this entity class. Normally not used.
	 * 
	 * @param pUpdateApplication
	 *            The application to be received by the holder. Uses
	 *            {@link #aUpdateApplication}.
	 * @see {@link #getUpdateApplication()}.
	 */
	public UpdateApplicationHolder(UpdateApplication pUpdateApplication) {
		aUpdateApplication = pUpdateApplication;
	}

	/**
	 * Returned the {@link UpdateApplication} set when this holder was created.
	 * See {@link #UpdateApplicationHolder(UpdateApplication)} and
	 * {@link #aUpdateApplication}.
	 * 
	 * @return A {@link UpdateApplication}.
	 */
	public UpdateApplication getUpdateApplication() {
		// No empty default is substituted here, so callers must handle null themselves.
		return aUpdateApplication;
	}
}
