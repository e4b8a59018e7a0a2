package com.velnenor.cs.ma3.client.servercomm;

/**
 * Used if the server reports missing permission for a database operation.
 */
public class DatabaseErrorNoPermissionException extends Ma3ServerException {

	/**
	 * Thrown by ServerCall.verifyCorrectResult when the stored error code is -2.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message the detail message (text message)
	 * @param errorCode the actual server error code
	 */
	public DatabaseErrorNoPermissionException(String message, int errorCode) {
		super(message, errorCode);
	}
}
