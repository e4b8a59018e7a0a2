package com.velnenor.cs.ma3.client.servercomm;

/**
 * Used if the server reports that an object is not unique.
 */
public class ObjectNotUniqueException extends Ma3ServerException {

	/**
	 * Thrown by ServerCall.verifyCorrectResult when the stored error code is -1.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message the detail message (text message)
	 * @param errorCode the actual server error code
	 */
	public ObjectNotUniqueException(String message, int errorCode) {
		super(message, errorCode);
	}
}
