package com.velnenor.cs.ma3.serviceclient.core.login;

/**
 * Signals that the user account has been rejected and hence isn't allowed to
 * log in.
 */
public class UserRejectedException extends Exception {
	/**
	 * Serialization version for this exception type.
	 */
	private static final long serialVersionUID = 5032483196544653024L;

	public UserRejectedException(String message) {
		super(message);
	}
}
